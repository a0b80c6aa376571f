// Shared by the sources of libopencv_wrapper, the native side of com.mitador.jni.
// A jlong argument is either an org.opencv.core.Mat's nativeObj (a cv::Mat*) or the handle that a
// nativeSetOriginalFrame / nativeSetMaskFilterSize returned (an object of this library). Handle 0
// (a filter whose frame was never set) does nothing and reads as "no undo".
#pragma once
#include <jni.h>
#include <vector>
#include <opencv2/opencv.hpp>

#define JNI(type, cls, name) extern "C" JNIEXPORT type JNICALL Java_com_mitador_jni_##cls##_##name

inline cv::Mat &matOf(jlong handle) {
    return *reinterpret_cast<cv::Mat *>(handle);
}

template <class T> inline T *objectOf(jlong handle) {
    return reinterpret_cast<T *>(handle);
}

// The points of a MatOfPoint2f (n x 1, CV_32FC2), rounded to pixels.
inline std::vector<cv::Point> pointsOf(jlong handle) {
    cv::Mat m = matOf(handle);
    std::vector<cv::Point> points;
    for (int i = 0; i < (int) m.total(); i++) {
        points.push_back(m.ptr<cv::Point2f>()[i]);
    }
    return points;
}
