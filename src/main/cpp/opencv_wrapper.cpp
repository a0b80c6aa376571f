// The native side of com.mitador.jni: the library that MitaDorActivity loads as "opencv_wrapper".
// This file: the cut-out of CutoutPointFilter (foreground and background strokes) and of
// CutoutLassoFilter (lassos, and a mask to refine), both by GrabCut on a mask of GrabCut labels.
// The other filters are in the files beside it.
#include "opencv_wrapper.h"

namespace {

struct Cutout {
    cv::Mat frame;              // the original frame, 8-bit, 3 channels
    cv::Mat labels;             // cv::GC_BGD, GC_FGD, GC_PR_BGD or GC_PR_FGD per pixel
    std::vector<cv::Mat> undo;  // the labels before each step
};

jlong createCutout(jlong frame) {
    Cutout *c = new Cutout();
    c->frame = matOf(frame).clone();
    c->labels = cv::Mat(c->frame.size(), CV_8UC1, cv::Scalar(cv::GC_PR_BGD));
    return (jlong) c;
}

// GrabCut from the labels, once they hold both foreground and background.
void segment(Cutout *c) {
    int foreground = cv::countNonZero(c->labels & 1);
    if (foreground == 0 || foreground == (int) c->labels.total()) {
        return;
    }
    cv::Mat bgModel, fgModel;
    cv::grabCut(c->frame, c->labels, cv::Rect(), bgModel, fgModel, 3, cv::GC_INIT_WITH_MASK);
}

// Marks a stroke through the points as sure foreground or background, then keeps only the
// foreground that is connected to a foreground stroke.
void stroke(Cutout *c, jlong points, int label) {
    std::vector<cv::Point> p = pointsOf(points);
    int thickness = std::max(3, std::min(c->frame.cols, c->frame.rows) / 50);
    c->undo.push_back(c->labels.clone());
    for (size_t i = 0; i < p.size(); i++) {
        cv::line(c->labels, p[i > 0 ? i - 1 : 0], p[i], cv::Scalar(label), thickness);
    }
    segment(c);
    cv::Mat parts;
    int count = cv::connectedComponents(c->labels & 1, parts, 8, CV_32S);
    std::vector<bool> stroked(count, false);
    for (int y = 0; y < parts.rows; y++) {
        for (int x = 0; x < parts.cols; x++) {
            if (c->labels.at<uchar>(y, x) == cv::GC_FGD) stroked[parts.at<int>(y, x)] = true;
        }
    }
    for (int y = 0; y < parts.rows; y++) {
        for (int x = 0; x < parts.cols; x++) {
            uchar &l = c->labels.at<uchar>(y, x);
            if (l == cv::GC_PR_FGD && !stroked[parts.at<int>(y, x)]) l = cv::GC_PR_BGD;
        }
    }
}

// Takes the inside of the lasso as probable foreground (the first time, with all else as
// background) or as sure background.
void lasso(Cutout *c, jlong points, int label) {
    std::vector<std::vector<cv::Point>> polygon{pointsOf(points)};
    c->undo.push_back(c->labels.clone());
    if (label == cv::GC_PR_FGD && cv::countNonZero(c->labels & 1) == 0) {
        c->labels.setTo(cv::Scalar(cv::GC_BGD));
    }
    cv::fillPoly(c->labels, polygon, cv::Scalar(label));
    segment(c);
}

jboolean canUndo(jlong ptr) {
    return ptr != 0 && !objectOf<Cutout>(ptr)->undo.empty();
}

void undo(jlong ptr) {
    Cutout *c = objectOf<Cutout>(ptr);
    if (c && !c->undo.empty()) {
        c->labels = c->undo.back();
        c->undo.pop_back();
    }
}

// The foreground as 255 and the rest as 0, into the caller's 8-bit mat.
void processedMask(jlong ptr, jlong dst) {
    if (ptr) cv::compare(objectOf<Cutout>(ptr)->labels & 1, 0, matOf(dst), cv::CMP_NE);
}

}  // namespace

JNI(jlong, CutoutPointFilter, nativeSetOriginalFrame)(JNIEnv *, jclass, jlong src) {
    return createCutout(src);
}

JNI(void, CutoutPointFilter, nativeSetForegroundPoints)(JNIEnv *, jclass, jlong ptr, jlong points) {
    if (ptr) stroke(objectOf<Cutout>(ptr), points, cv::GC_FGD);
}

JNI(void, CutoutPointFilter, nativeSetBackgroundPoints)(JNIEnv *, jclass, jlong ptr, jlong points) {
    if (ptr) stroke(objectOf<Cutout>(ptr), points, cv::GC_BGD);
}

JNI(jboolean, CutoutPointFilter, nativeIsUndoModeAvailable)(JNIEnv *, jclass, jlong ptr) {
    return canUndo(ptr);
}

JNI(void, CutoutPointFilter, nativeUndoFilter)(JNIEnv *, jclass, jlong ptr) {
    undo(ptr);
}

JNI(void, CutoutPointFilter, nativeGetProcessedMaskMat)(JNIEnv *, jclass, jlong ptr, jlong dst) {
    processedMask(ptr, dst);
}

JNI(jlong, CutoutLassoFilter, nativeSetOriginalFrame)(JNIEnv *, jclass, jlong mat) {
    return createCutout(mat);
}

JNI(void, CutoutLassoFilter, nativeSetForegroundPoints)(JNIEnv *, jclass, jlong ptr, jlong points) {
    if (ptr) lasso(objectOf<Cutout>(ptr), points, cv::GC_PR_FGD);
}

JNI(void, CutoutLassoFilter, nativeSetBackgroundPoints)(JNIEnv *, jclass, jlong ptr, jlong points) {
    if (ptr) lasso(objectOf<Cutout>(ptr), points, cv::GC_BGD);
}

// The caller's mask (255 selected, 0 not) becomes probable foreground in sure background, and
// GrabCut fits it to the frame.
JNI(void, CutoutLassoFilter, nativeApplyFilterOnMaskMat)(JNIEnv *, jclass, jlong ptr, jlong maskMat) {
    Cutout *c = objectOf<Cutout>(ptr);
    if (!c) return;
    c->undo.push_back(c->labels.clone());
    c->labels.setTo(cv::Scalar(cv::GC_BGD));
    c->labels.setTo(cv::Scalar(cv::GC_PR_FGD), matOf(maskMat));
    segment(c);
}

JNI(jboolean, CutoutLassoFilter, nativeIsUndoModeAvailable)(JNIEnv *, jclass, jlong ptr) {
    return canUndo(ptr);
}

JNI(void, CutoutLassoFilter, nativeUndoFilter)(JNIEnv *, jclass, jlong ptr) {
    undo(ptr);
}

JNI(void, CutoutLassoFilter, nativeGetProcessedMaskMat)(JNIEnv *, jclass, jlong ptr, jlong mat) {
    processedMask(ptr, mat);
}
