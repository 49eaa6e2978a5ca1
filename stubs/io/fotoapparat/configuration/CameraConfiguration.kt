// Stand-in for Fotoapparat (io.fotoapparat:fotoapparat), which is published only on JitPack. A device
// camera is hardware: this plain stand-in lets the camera screens run without one.
package io.fotoapparat.configuration

import io.fotoapparat.selector.FlashSelector
import io.fotoapparat.selector.off

data class CameraConfiguration(val flashMode: FlashSelector = off())
