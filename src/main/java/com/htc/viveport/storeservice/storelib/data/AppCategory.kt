package com.htc.viveport.storeservice.storelib.data

/**
 * App category: WaveVR, OpenXR or 2D
 */
enum class AppCategory {
    /**
     * Declaration order fixes each ordinal; append new constants at the end.
     */
    APP_WAVEVR,
    APP_OPENXR,
    APP_2D
}
