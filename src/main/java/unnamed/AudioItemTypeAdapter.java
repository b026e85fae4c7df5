/*
 * Reads and writes AudioItem subtypes as JSON with a "type" discriminator field. Reading parses
 * the input into a tree with a lazily fetched JsonElement adapter and removes "type". It then
 * finds the AudioItemType entry with that id and hands the rest to the Gson adapter for that
 * entry's class. Writing goes the other way: it finds the entry for the item's class, serializes
 * the item with that class's adapter, adds "type" and writes the tree.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.JsonTreeReader;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Iterator;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class AudioItemTypeAdapter extends TypeAdapter {

	public final Gson gson;
	public final TypeAdapterFactory factory;
	public final Lazy delegate;

	public AudioItemTypeAdapter(Gson gson, TypeAdapterFactory factory) {
		super();
		Intrinsics.checkNotNullParameter(gson, "gson");
		Intrinsics.checkNotNullParameter(factory, "factory");
		this.gson = gson;
		this.factory = factory;
		// Lazy, so the JsonElement adapter is fetched from Gson only on the first read or write,
		// not when the adapter is built.
		delegate = LazyKt.lazy(() -> gson.getAdapter(JsonElement.class));
	}

	@Override
	public final Object read(JsonReader in) throws IOException {
		Intrinsics.checkNotNullParameter(in, "in");
		Object value = delegate.getValue();
		Intrinsics.checkNotNullExpressionValue(value, "getValue(...)");
		JsonElement element = (JsonElement) ((TypeAdapter) value).read(in);
		Object result = null;
		JsonObject jsonObject;
		if (element != null) {
			// getAsJsonObject throws if the input is valid JSON but not an object, such as an
			// array; a null element makes read return null.
			jsonObject = element.getAsJsonObject();
		} else {
			jsonObject = null;
		}
		{
			if (jsonObject != null) {
				// remove rather than get, so the class adapter never sees the discriminator:
				// {"type":"x","title":"y"} reaches it as {"title":"y"}.
				JsonElement typeElement = jsonObject.remove("type");
				String typeName;
				if (typeElement != null) {
					typeName = typeElement.getAsString();
				} else {
					typeName = null;
				}
				if (typeName == null) {
					throw new JsonParseException("Cannot deserialize AudioItem without the field named [type]");
				}
				// Linear scan; the first entry whose id equals typeName wins, and no match leaves
				// result null.
				Iterator iterator = AudioItemType.getEntries().iterator();
				while (iterator.hasNext()) {
					Object entry;
					Object candidate = entry = iterator.next();
					if (Intrinsics.areEqual(((AudioItemType) entry).getId(), typeName)) {
						result = candidate;
						break;
					}
				}
				AudioItemType audioItemType = (AudioItemType) result;
				if (audioItemType != null) {
					Class cls = audioItemType.getCls();
					if (cls != null) {
						// getDelegateAdapter skips past this factory, so the lookup returns the
						// concrete class's own adapter instead of this one, which would recurse.
						TypeAdapter typeAdapter = gson.getDelegateAdapter(factory, TypeToken.get(cls));
						Object item;
						try {
							item = typeAdapter.read(new JsonTreeReader(jsonObject));
						} catch (IOException e) {
							throw new JsonIOException(e);
						}
						return (AudioItem) item;
					}
				}
				// Reached both when no entry has the id and when the matching entry has no class.
				throw new JsonParseException("Cannot deserialize AudioItem with unrecognized type [" + typeName + "]");
			}
			return result;
		}
	}

	@Override
	public final void write(JsonWriter out, Object value) throws IOException {
		AudioItem audioItem = (AudioItem) value;
		Intrinsics.checkNotNullParameter(out, "out");
		if (audioItem != null) {
			Class clazz = audioItem.getClass();
			Iterator iterator = AudioItemType.getEntries().iterator();
			String typeId;
			Object entry;
			// Matches on exact class equality, so a subclass of a registered class finds no entry.
			do {
				boolean hasNext = iterator.hasNext();
				typeId = null;
				if (!hasNext) {
					entry = null;
					break;
				}
				entry = iterator.next();
			} while (!Intrinsics.areEqual(((AudioItemType) entry).getCls(), clazz));
			AudioItemType audioItemType = (AudioItemType) entry;
			if (audioItemType != null) {
				typeId = audioItemType.getId();
			}
			// An unregistered class is written as JSON null with a warning rather than throwing.
			if (typeId == null) {
				out.nullValue();
				Logger.INSTANCE.warn();
				return;
			}
			TypeToken token = TypeToken.get(clazz);
			JsonObject jsonObject = gson.getDelegateAdapter(factory, token).toJsonTree(audioItem).getAsJsonObject();
			// A field named "type" in the item would collide with the discriminator added next.
			if (jsonObject.has("type")) {
				throw new JsonParseException("Cannot serialize " + clazz.getSimpleName() + " because it already defines a field named [type]");
			}
			jsonObject.add("type", new JsonPrimitive(typeId));
			Object value2 = delegate.getValue();
			Intrinsics.checkNotNullExpressionValue(value2, "getValue(...)");
			((TypeAdapter) value2).write(out, jsonObject);
			return;
		}
		out.nullValue();
	}
}
