// Stand-in for SmartMediaPicker (me.bzcoder.mediapicker.config.MediaPickerEnum).
package me.bzcoder.mediapicker.config

enum class MediaPickerEnum {
    BOTH
}
