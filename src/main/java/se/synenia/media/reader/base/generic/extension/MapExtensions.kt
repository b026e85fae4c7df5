package se.synenia.media.reader.base.generic.extension

import android.os.Bundle

/** The map's entries as string extras of a bundle. */
fun Map<String, String>.toBundle(): Bundle = Bundle().apply { forEach { (key, value) -> putString(key, value) } }
