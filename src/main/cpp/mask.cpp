// GaussianMaskFilter: an 8-bit mask of width x height that brush strokes raise towards 255 and
// erase strokes lower towards 0, each dab a disc of the stroke's size with a Gaussian edge. The
// third value of a point (radius in the Java class, a strength of 1 or a feather at the callers)
// scales how far a dab raises or lowers the mask.
// A stroke runs from its first point to updateProcessedMaskArray (or a change between brush and
// erase); each stroke is one undo step.
#include "opencv_wrapper.h"
#include <cmath>

namespace {

struct Brush {
    float radius = 1, edge = 1;  // disc radius and Gaussian edge sigma, in mask pixels
};

struct GaussianMask {
    cv::Mat mask;
    Brush brush, eraser;
    bool inStroke = false, erasing = false;
    cv::Point2f last;
    std::vector<cv::Mat> undo;  // the mask before each stroke
};

// Size steps are a hundredth of the longer side; softness widens the edge.
void setSize(GaussianMask *m, Brush &b, int idx, float softness) {
    b.radius = std::max(1.0f, idx * std::max(m->mask.cols, m->mask.rows) / 100.0f);
    b.edge = std::max(0.5f, softness * b.radius / 4);
}

void dab(GaussianMask *m, const Brush &b, cv::Point2f at, float strength, bool erase) {
    float reach = b.radius + 3 * b.edge;
    int x0 = std::max(0, (int) std::floor(at.x - reach));
    int x1 = std::min(m->mask.cols - 1, (int) std::ceil(at.x + reach));
    int y0 = std::max(0, (int) std::floor(at.y - reach));
    int y1 = std::min(m->mask.rows - 1, (int) std::ceil(at.y + reach));
    for (int y = y0; y <= y1; y++) {
        uchar *row = m->mask.ptr<uchar>(y);
        for (int x = x0; x <= x1; x++) {
            float d = std::hypot(x - at.x, y - at.y) - b.radius;
            float w = strength * (d <= 0 ? 1 : std::exp(-d * d / (2 * b.edge * b.edge)));
            int v = cv::saturate_cast<uchar>(255 * (erase ? 1 - w : w));
            row[x] = erase ? std::min<int>(row[x], v) : std::max<int>(row[x], v);
        }
    }
}

// Dabs from the stroke's last point to this one, a quarter radius apart.
void addPoint(jlong ptr, float x, float y, float strength, bool erase) {
    GaussianMask *m = objectOf<GaussianMask>(ptr);
    if (!m) return;
    const Brush &b = erase ? m->eraser : m->brush;
    cv::Point2f at(x, y);
    if (!m->inStroke || m->erasing != erase) {
        m->undo.push_back(m->mask.clone());
        m->inStroke = true;
        m->erasing = erase;
        m->last = at;
    }
    float step = std::max(1.0f, b.radius / 4);
    int steps = (int) std::ceil(cv::norm(at - m->last) / step);
    for (int i = 1; i <= steps; i++) {
        dab(m, b, m->last + (at - m->last) * ((float) i / steps), strength, erase);
    }
    if (steps == 0) dab(m, b, at, strength, erase);
    m->last = at;
}

}  // namespace

JNI(jlong, GaussianMaskFilter, nativeSetMaskFilterSize)(JNIEnv *, jclass, jint width, jint height) {
    GaussianMask *m = new GaussianMask();
    m->mask = cv::Mat::zeros(height, width, CV_8UC1);
    return (jlong) m;
}

JNI(void, GaussianMaskFilter, nativeDelete)(JNIEnv *, jclass, jlong ptr) {
    delete objectOf<GaussianMask>(ptr);
}

JNI(void, GaussianMaskFilter, nativeSetBrushSize)(JNIEnv *, jclass, jlong ptr, jint idx, jfloat size) {
    GaussianMask *m = objectOf<GaussianMask>(ptr);
    if (m) setSize(m, m->brush, idx, size);
}

JNI(void, GaussianMaskFilter, nativeSetEraseSize)(JNIEnv *, jclass, jlong ptr, jint idx, jfloat size) {
    GaussianMask *m = objectOf<GaussianMask>(ptr);
    if (m) setSize(m, m->eraser, idx, size);
}

JNI(void, GaussianMaskFilter, nativeAddBrushXY)(JNIEnv *, jclass, jlong ptr, jfloat x, jfloat y, jfloat radius) {
    addPoint(ptr, x, y, radius, false);
}

JNI(void, GaussianMaskFilter, nativeAddEraseXY)(JNIEnv *, jclass, jlong ptr, jfloat x, jfloat y, jfloat radius) {
    addPoint(ptr, x, y, radius, true);
}

// Ends the stroke: the next point starts a new undo step.
JNI(void, GaussianMaskFilter, nativeUpdateProcessedMaskMatArray)(JNIEnv *, jclass, jlong ptr) {
    if (ptr) objectOf<GaussianMask>(ptr)->inStroke = false;
}

JNI(void, GaussianMaskFilter, nativeSetDefaultGaussianMaskValue)(JNIEnv *, jclass, jlong ptr, jint value) {
    GaussianMask *m = objectOf<GaussianMask>(ptr);
    if (!m) return;
    m->mask.setTo(cv::Scalar(value));
    m->inStroke = false;
}

JNI(void, GaussianMaskFilter, nativeGetMaskMat)(JNIEnv *, jclass, jlong ptr, jlong dst) {
    if (ptr) objectOf<GaussianMask>(ptr)->mask.copyTo(matOf(dst));
}

JNI(jboolean, GaussianMaskFilter, nativeIsUndoModeAvailable)(JNIEnv *, jclass, jlong ptr) {
    return ptr != 0 && !objectOf<GaussianMask>(ptr)->undo.empty();
}

JNI(void, GaussianMaskFilter, nativeUndoFilter)(JNIEnv *, jclass, jlong ptr) {
    GaussianMask *m = objectOf<GaussianMask>(ptr);
    if (!m || m->undo.empty()) return;
    m->mask = m->undo.back();
    m->undo.pop_back();
    m->inStroke = false;
}
