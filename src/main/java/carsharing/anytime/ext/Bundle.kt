package carsharing.anytime.ext

import android.os.Bundle

/**
 * Every extra of the bundle as text, keyed by its name; extras without a value are left out.
 */
fun bundleToMap(bundle: Bundle): Map<String, String> =
    bundle.keySet().mapNotNull { key -> bundle.get(key)?.let { key to it.toString() } }.toMap()
