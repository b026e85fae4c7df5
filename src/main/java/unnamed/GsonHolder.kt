/*
 * Gson is built once, on the first read of lazyGson.value, and AudioItem.toJson and
 * AudioItem.fromJson both use it. The factory handles the sealed AudioItem base type, and the Uri
 * adapter writes each Uri field, such as contentId, as its string form.
 */
package unnamed

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** The Gson of the audio queue: AudioItems carry their kind in "type", Uris are strings. */
object GsonHolder {
    val lazyGson: Lazy<Gson> = lazy {
        // The Uri adapter is a hierarchy adapter because Uri.parse returns Uri subclasses.
        // nullSafe writes JSON null for a null Uri, so write is never called with null.
        GsonBuilder()
            .registerTypeAdapterFactory(AudioItemTypeAdapterFactory)
            .registerTypeHierarchyAdapter(Uri::class.java, UriTypeAdapter.nullSafe())
            .create()
    }

    /**
     * The factory answers only for the exact AudioItem type and returns null for any other type,
     * even AudioArticle. That is why AudioItem.toJson names AudioItem::class.java.
     */
    private object AudioItemTypeAdapterFactory : TypeAdapterFactory {
        @Suppress("UNCHECKED_CAST")
        override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? =
            if (type.rawType == AudioItem::class.java) AudioItemTypeAdapter(gson, this) as TypeAdapter<T> else null
    }

    private object UriTypeAdapter : TypeAdapter<Uri>() {
        override fun write(out: JsonWriter, value: Uri) {
            out.value(value.toString())
        }

        override fun read(reader: JsonReader): Uri? =
            if (reader.peek() == JsonToken.NULL) null.also { reader.nextNull() } else Uri.parse(reader.nextString())
    }
}
