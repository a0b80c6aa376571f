// ImageWarpFilter (a push of the frame from one point to another, and a symmetric pinch or bulge
// in a rectangle) and PerspectiveTransform (a tilt by x and y, with the uncovered border black or
// inpainted).
#include "opencv_wrapper.h"
#include <cmath>

namespace {

struct Warp {
    cv::Mat saved;      // the state warps start from
    cv::Mat processed;  // the saved state with the current warp
    cv::Rect rect;      // the rectangle of the symmetric warp
};

// Remaps the area of the image inside bounds, where pixel (x, y) takes its value from
// source(x, y) in image coordinates.
template <class F> void remapArea(cv::Mat &image, cv::Rect bounds, F source) {
    bounds &= cv::Rect(0, 0, image.cols, image.rows);
    if (bounds.empty()) return;
    cv::Mat mapX(bounds.size(), CV_32FC1), mapY(bounds.size(), CV_32FC1);
    for (int y = 0; y < bounds.height; y++) {
        for (int x = 0; x < bounds.width; x++) {
            cv::Point2f s = source(cv::Point2f(x + bounds.x, y + bounds.y));
            mapX.at<float>(y, x) = s.x;
            mapY.at<float>(y, x) = s.y;
        }
    }
    cv::Mat area;
    cv::remap(image, area, mapX, mapY, cv::INTER_LINEAR, cv::BORDER_REPLICATE);
    area.copyTo(image(bounds));
}

// Pushes the pixels within radius of from towards to, in the given number of steps
// (the forward warp of interactive image warping: full at the centre, none at the radius).
void push(cv::Mat &image, cv::Point2f from, cv::Point2f to, float radius, int steps) {
    cv::Point2f move = (to - from) * (1.0f / steps);
    float r2 = radius * radius, m2 = move.dot(move);
    for (int i = 0; i < steps; i++) {
        cv::Point2f c = from + move * (float) i;
        int size = (int) (2 * radius) + 2;
        cv::Rect bounds((int) (c.x - radius), (int) (c.y - radius), size, size);
        remapArea(image, bounds, [&](cv::Point2f p) {
            float d2 = (p - c).dot(p - c);
            if (d2 >= r2) return p;
            float k = (r2 - d2) / (r2 - d2 + m2);
            return p - move * (k * k);
        });
    }
}

// Moves the content of the ellipse in rect outwards (amount > 0) or inwards (amount < 0),
// mirror-symmetric about its centre. |amount| is at least 1, which leaves the image as it is; each
// unit above shifts the content by up to one more pixel, most midway between centre and edge.
void pinch(cv::Mat &image, cv::Rect rect, float amount) {
    float shift = amount > 0 ? amount - 1 : amount + 1;
    cv::Point2f c(rect.x + rect.width / 2.0f, rect.y + rect.height / 2.0f);
    float a = std::max(1.0f, rect.width / 2.0f), b = std::max(1.0f, rect.height / 2.0f);
    remapArea(image, rect, [&](cv::Point2f p) {
        cv::Point2f v = p - c;
        float r = std::sqrt(v.x * v.x / (a * a) + v.y * v.y / (b * b));
        float length = std::sqrt(v.dot(v));
        if (r >= 1 || length == 0) return p;
        return c + v * (1 - shift * std::sin((float) CV_PI * r) / length);
    });
}

cv::Rect rectOf(jlong matOfRect) {
    return matOf(matOfRect).at<cv::Rect>(0);
}

struct Perspective {
    cv::Mat frame;
    cv::Mat processed;  // the tilted frame, black where it no longer covers the image
    cv::Mat uncovered;  // 255 where the tilted frame leaves the image wholly or partly uncovered
};

}  // namespace

JNI(jlong, ImageWarpFilter, nativeSetOriginalFrame)(JNIEnv *, jclass, jlong src) {
    Warp *w = new Warp();
    w->saved = matOf(src).clone();
    w->processed = w->saved.clone();
    return (jlong) w;
}

JNI(void, ImageWarpFilter, nativeConfigureWarpRect)(JNIEnv *, jclass, jlong ptr, jlong warpRect2f) {
    if (ptr) objectOf<Warp>(ptr)->rect = rectOf(warpRect2f);
}

// Pushes within a radius of idx pixels, in size steps. A push is kept at once, so pushes add up.
JNI(void, ImageWarpFilter, nativeApplyWarpAtPoint)(JNIEnv *, jclass, jlong ptr, jlong from, jlong to, jint idx,
                                                   jint size) {
    Warp *w = objectOf<Warp>(ptr);
    if (!w) return;
    cv::Point2f start = matOf(from).at<cv::Point2f>(0), end = matOf(to).at<cv::Point2f>(0);
    push(w->processed, start, end, (float) idx, std::max(1, (int) size));
    w->processed.copyTo(w->saved);
}

// Each call starts again from the saved state, so the amount can be changed until it is saved.
JNI(void, ImageWarpFilter, nativeApplyWarpSymmetrically)(JNIEnv *, jclass, jlong ptr, jlong warpRect2f,
                                                         jfloat amount) {
    Warp *w = objectOf<Warp>(ptr);
    if (!w) return;
    w->rect = rectOf(warpRect2f);
    w->saved.copyTo(w->processed);
    pinch(w->processed, w->rect, amount);
}

JNI(void, ImageWarpFilter, nativeSaveCurrentWarpState)(JNIEnv *, jclass, jlong ptr) {
    if (ptr) objectOf<Warp>(ptr)->processed.copyTo(objectOf<Warp>(ptr)->saved);
}

JNI(void, ImageWarpFilter, nativeGetProcessedMat)(JNIEnv *, jclass, jlong ptr, jlong dst) {
    if (ptr) objectOf<Warp>(ptr)->processed.copyTo(matOf(dst));
}

JNI(jlong, PerspectiveTransform, nativeSetOriginalFrame)(JNIEnv *, jclass, jlong mat) {
    Perspective *p = new Perspective();
    p->frame = matOf(mat).clone();
    p->processed = p->frame.clone();
    p->uncovered = cv::Mat::zeros(p->frame.size(), CV_8UC1);
    return (jlong) p;
}

// x > 0 narrows the right edge by x pixels at each end, x < 0 the left edge; y > 0 narrows the
// bottom edge by y pixels at each end, y < 0 the top edge.
JNI(void, PerspectiveTransform, nativeApplyFilter)(JNIEnv *, jclass, jlong ptr, jfloat x, jfloat y) {
    Perspective *p = objectOf<Perspective>(ptr);
    if (!p) return;
    float w = p->frame.cols, h = p->frame.rows;
    cv::Point2f corners[] = {{0, 0}, {w, 0}, {w, h}, {0, h}};
    cv::Point2f tilted[] = {{0, 0}, {w, 0}, {w, h}, {0, h}};
    if (x > 0) { tilted[1].y += x; tilted[2].y -= x; }
    if (x < 0) { tilted[0].y -= x; tilted[3].y += x; }
    if (y > 0) { tilted[3].x += y; tilted[2].x -= y; }
    if (y < 0) { tilted[0].x -= y; tilted[1].x += y; }
    cv::Mat transform = cv::getPerspectiveTransform(corners, tilted);
    cv::warpPerspective(p->frame, p->processed, transform, p->frame.size());
    cv::Mat covered;
    cv::warpPerspective(cv::Mat(p->frame.size(), CV_8UC1, cv::Scalar(255)), covered, transform, p->frame.size());
    p->uncovered = covered < 255;
}

JNI(void, PerspectiveTransform, nativeGetProcessedMat)(JNIEnv *, jclass, jlong ptr, jlong mat) {
    if (ptr) objectOf<Perspective>(ptr)->processed.copyTo(matOf(mat));
}

JNI(void, PerspectiveTransform, nativeGetInpaintedMat)(JNIEnv *, jclass, jlong ptr, jlong mat) {
    Perspective *p = objectOf<Perspective>(ptr);
    if (p) cv::inpaint(p->processed, p->uncovered, matOf(mat), 3, cv::INPAINT_TELEA);
}
