package com.mitador;

import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.File;
import java.io.IOException;

/**
 * The host's native graphics, ready before each test: Robolectric's native graphics look up their
 * Java classes on the first call that needs them, and that lookup fails when worker threads make
 * the first calls at once (the gallery's and the tools' decoders). One decode on the main thread
 * makes it first.
 */
public class NativeGraphics implements TestEnvironmentLifecyclePlugin {
    private static boolean ready;

    @Override
    public void onSetupApplicationState() {
        if (!ready) {
            ready = true;
            DefaultNativeRuntimeLoader.injectAndLoad();
            try {
                File any = File.createTempFile("warm", ".png");
                any.deleteOnExit();
                try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(any, ParcelFileDescriptor.MODE_READ_ONLY)) {
                    BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor());
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
