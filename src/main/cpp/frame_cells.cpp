// MaskGenerationFilter: the photo cells of a frame image, the holes of one flat colour (a
// transparent hole reads as black once the alpha is dropped) that fill most of their bounding
// rect and do not span the whole frame. Rects in the order their top rows come, left to right.
#include "opencv_wrapper.h"

JNI(jlong, MaskGenerationFilter, nativeSetOriginalFrame)(JNIEnv *, jclass, jlong mat) {
    cv::Mat &frame = matOf(mat);
    cv::Mat gradient, flat, parts, stats, centroids;
    cv::morphologyEx(frame, gradient, cv::MORPH_GRADIENT, cv::Mat());
    cv::Mat channels[4];
    cv::split(gradient, channels);
    flat = channels[0].clone();
    for (int c = 1; c < frame.channels(); c++) flat = cv::max(flat, channels[c]);
    flat = flat <= 8;
    int count = cv::connectedComponentsWithStats(flat, parts, stats, centroids, 8, CV_32S);
    cv::Rect whole(0, 0, frame.cols, frame.rows);
    std::vector<cv::Rect> *cells = new std::vector<cv::Rect>();
    for (int i = 1; i < count; i++) {
        cv::Rect r(stats.at<int>(i, cv::CC_STAT_LEFT), stats.at<int>(i, cv::CC_STAT_TOP),
                   stats.at<int>(i, cv::CC_STAT_WIDTH), stats.at<int>(i, cv::CC_STAT_HEIGHT));
        int area = stats.at<int>(i, cv::CC_STAT_AREA);
        if (area * 100 < whole.area() || area * 10 < r.area() * 7 || r == whole) continue;
        // the flat test misses the hole's one-pixel rim
        cells->push_back(cv::Rect(r.x - 1, r.y - 1, r.width + 2, r.height + 2) & whole);
    }
    return (jlong) cells;
}

JNI(jint, MaskGenerationFilter, nativeGetMaskCount)(JNIEnv *, jclass, jlong ptr) {
    return ptr ? (jint) objectOf<std::vector<cv::Rect>>(ptr)->size() : 0;
}

// left, top, right, bottom, as android.graphics.Rect takes them
JNI(jintArray, MaskGenerationFilter, nativeGetMaskRect)(JNIEnv *env, jclass, jlong ptr, jint i) {
    cv::Rect r = objectOf<std::vector<cv::Rect>>(ptr)->at(i);
    jint values[] = {r.x, r.y, r.x + r.width, r.y + r.height};
    jintArray array = env->NewIntArray(4);
    env->SetIntArrayRegion(array, 0, 4, values);
    return array;
}

JNI(void, MaskGenerationFilter, nativeDelete)(JNIEnv *, jclass, jlong ptr) {
    delete objectOf<std::vector<cv::Rect>>(ptr);
}
