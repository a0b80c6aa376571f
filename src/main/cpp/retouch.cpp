// SmoothAndSharpFilter (edge-preserving smoothing of the frame by a level) and SpotFillFilter
// (a destination spot filled from a source spot, with undo).
#include "opencv_wrapper.h"
#include <cmath>

namespace {

struct SpotFill {
    cv::Mat image;
    std::vector<std::pair<cv::Rect, cv::Mat>> undo;  // each filled rect with what it held
};

}  // namespace

JNI(jlong, SmoothAndSharpFilter, nativeSetOriginalFrame)(JNIEnv *, jclass, jlong src) {
    return (jlong) new cv::Mat(matOf(src).clone());
}

// Level 0 gives the frame as it is; each level widens the bilateral filter and lets it blend
// larger differences of colour, while edges stronger than that stay sharp.
JNI(void, SmoothAndSharpFilter, nativeApplySmoothing)(JNIEnv *, jclass, jlong ptr, jlong dst, jint font) {
    if (!ptr) return;
    cv::Mat &frame = *objectOf<cv::Mat>(ptr);
    if (font <= 0) {
        frame.copyTo(matOf(dst));
        return;
    }
    cv::bilateralFilter(frame, matOf(dst), 2 * font + 1, 12.0 * font, 2.0 * font + 1);
}

JNI(jlong, SpotFillFilter, nativeSetOriginalFrame)(JNIEnv *, jclass, jlong mat) {
    SpotFill *s = new SpotFill();
    s->image = matOf(mat).clone();
    return (jlong) s;
}

// Copies the source rect onto the destination rect through the ellipse inscribed in them, whole
// in its inner half and fading out to its edge. Parts that fall outside the image are skipped.
JNI(void, SpotFillFilter, nativeApplyFilterOnRect)(JNIEnv *, jclass, jlong ptr, jint srcX, jint srcY, jint srcWidth,
                                                    jint srcHeight, jint dstX, jint dstY, jint dstWidth, jint dstHeight) {
    SpotFill *s = objectOf<SpotFill>(ptr);
    if (!s) return;
    cv::Mat &image = s->image;
    int width = std::min(srcWidth, dstWidth), height = std::min(srcHeight, dstHeight);
    cv::Rect bounds(0, 0, image.cols, image.rows);
    cv::Rect target = cv::Rect(dstX, dstY, width, height) & bounds;
    s->undo.emplace_back(target, image(target).clone());
    cv::Rect from = cv::Rect(srcX, srcY, width, height) & bounds;
    cv::Mat source = image(from).clone();
    float a = width / 2.0f, b = height / 2.0f;
    for (int y = target.y; y < target.br().y; y++) {
        for (int x = target.x; x < target.br().x; x++) {
            int sx = x - dstX + srcX, sy = y - dstY + srcY;
            if (!from.contains(cv::Point(sx, sy))) continue;
            float u = (x - dstX + 0.5f - a) / a, v = (y - dstY + 0.5f - b) / b;
            float r = std::sqrt(u * u + v * v);
            if (r >= 1) continue;
            float t = r <= 0.5f ? 1 : 0.5f + 0.5f * std::cos((float) CV_PI * (r - 0.5f) * 2);
            const uchar *fill = source.ptr<uchar>(sy - from.y) + (sx - from.x) * image.channels();
            uchar *to = image.ptr<uchar>(y) + x * image.channels();
            for (int c = 0; c < image.channels(); c++) {
                to[c] = cv::saturate_cast<uchar>(t * fill[c] + (1 - t) * to[c]);
            }
        }
    }
}

JNI(void, SpotFillFilter, nativeGetProcessedMat)(JNIEnv *, jclass, jlong ptr, jlong dst) {
    if (ptr) objectOf<SpotFill>(ptr)->image.copyTo(matOf(dst));
}

JNI(jboolean, SpotFillFilter, isUndoAvailable)(JNIEnv *, jclass, jlong ptr) {
    return ptr != 0 && !objectOf<SpotFill>(ptr)->undo.empty();
}

JNI(void, SpotFillFilter, nativeUndo)(JNIEnv *, jclass, jlong ptr) {
    SpotFill *s = objectOf<SpotFill>(ptr);
    if (!s || s->undo.empty()) return;
    s->undo.back().second.copyTo(s->image(s->undo.back().first));
    s->undo.pop_back();
}
