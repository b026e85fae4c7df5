package unnamed;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Iterator;

/**
 * Reads and writes AudioItem subtypes through a "type" discriminator whose value is matched
 * against AudioItemType ids.
 */
public final class AudioItemTypeAdapter extends TypeAdapter {

	public final Gson gson;
	public final TypeAdapterFactory factory;
	public final Lazy delegate;

	public AudioItemTypeAdapter(Gson gson, TypeAdapterFactory factory) {
		Intrinsics.checkNotNullParameter(gson, "gson");
		Intrinsics.checkNotNullParameter(factory, "factory");
		super();
		this.gson = gson;
		this.factory = factory;
		// The JsonElement adapter is resolved lazily, on first read or write.
		delegate = Intrinsics.lazy(new LazyAdapterLoader(this, 17));
	}

	@Override
	public final Object read(JsonReader in) throws MalformedURLException, UnknownHostException, AudioItemReadException {
		Intrinsics.checkNotNullParameter(in, "in");
		Object value = delegate.getValue();
		Intrinsics.checkNotNullExpressionValue(value, "getValue(...)");
		JsonElement element = (JsonElement) ((TypeAdapter) value).read(in);
		Object result = null;
		JsonObject jsonObject;
		if (element != null) {
			jsonObject = element.getAsJsonObject();
		} else {
			jsonObject = null;
		}
		try {
			// lets the ClassNotFoundException handler below compile
			if (false) {
				throw (ClassNotFoundException) null;
			}
			if (jsonObject != null) {
				// Removing "type" keeps the discriminator away from the subtype adapter, which
				// would otherwise see an extra field.
				JsonElement typeElement = (JsonElement) jsonObject.members.remove("type");
				String typeName;
				if (typeElement != null) {
					typeName = typeElement.getAsString();
				} else {
					typeName = null;
				}
				if (typeName == null) {
					throw new JsonParseException("Cannot deserialize AudioItem without the field named [type]", 7);
				}
				AudioItemType.Companion.getClass();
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
					// A type whose class is null is treated the same as an unrecognised id.
					if (cls != null) {
						// Using the delegate adapter skips this factory, so the read does not loop
						// back into this adapter.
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
				throw new JsonParseException("Cannot deserialize AudioItem with unrecognized type [" + typeName + "]", 7);
			}
			return result;
		} catch (ClassNotFoundException e) {
			throw new JsonParseException(7, e);
		}
	}

	@Override
	public final void write(JsonWriter out, Object value) {
		AudioItem audioItem = (AudioItem) value;
		Intrinsics.checkNotNullParameter(out, "out");
		if (audioItem != null) {
			Class clazz = audioItem.getClass();
			AudioItemType.Companion.getClass();
			Iterator iterator = AudioItemType.getEntries().iterator();
			String typeId;
			Object entry;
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
			if (typeId == null) {
				out.nullValue();
				Logger logger = Loggers.logger;
				clazz.toString();
				Object[] args = new Object[0];
				logger.getClass();
				Logger.log(args);
				return;
			}
			TypeToken token = TypeToken.get(clazz);
			JsonObject jsonObject = gson.getDelegateAdapter(factory, token).toJsonTree(audioItem).getAsJsonObject();
			JsonObjectMap members = jsonObject.members;
			// A subtype field named "type" would clash with the discriminator, so serialisation
			// fails.
			if (members.containsKey("type")) {
				throw new JsonParseException(MessageFormatter.format("Cannot serialize ", clazz.getSimpleName(), " because it already defines a field named [type]"), 7);
			}
			members.put("type", new JsonPrimitive(typeId));
			Object value2 = delegate.getValue();
			Intrinsics.checkNotNullExpressionValue(value2, "getValue(...)");
			((TypeAdapter) value2).write(out, jsonObject);
			return;
		}
		out.nullValue();
	}
}
