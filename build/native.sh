#!/bin/bash
# Builds the project's native library libopencv_wrapper.so from src/main/cpp against Debian's
# OpenCV 4.6 (libopencv-dev) and the JDK's JNI headers, linked to OpenCV's own Java natives.
set -e
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p target/native
g++ -O2 -shared -fPIC -std=c++17 -o target/native/libopencv_wrapper.so src/main/cpp/*.cpp \
  -I"$JH/include" -I"$JH/include/linux" $(pkg-config --cflags --libs opencv4) \
  -Wl,--no-as-needed /usr/lib/jni/libopencv_java460.so -Wl,-rpath,/usr/lib/jni
