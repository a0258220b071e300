/*
 * Converts AssetDeletedEvent objects to and from JSON objects with Moshi, mapping snake_case keys
 * to the event's properties. Reading fills local variables key by key and records in a bitmask
 * which defaultable properties arrived. If all of them arrived it calls the constructor directly,
 * otherwise it calls the synthetic defaults constructor through reflection. The reflective
 * constructor is looked up once and cached. Writing emits every property under its JSON key in a
 * fixed order.
 */
package com.briridor.common.data.events.serialized

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Each delegate adapter is obtained from the given Moshi once, when the adapter is constructed.
 */
class AssetDeletedEventJsonAdapter(
	moshi: Moshi
) : JsonAdapter<AssetDeletedEvent>() {
	/**
	 * selectName returns the position of a key in this list, so the branch numbers in fromJson
	 * depend on this exact order; inserting or reordering a name means renumbering those branches.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("asset_id", "asset_uuid",
			"deletion_type", "event", "uuid", "timestamp", "user_id",
			"application_state", "device_type", "operating_system", "bearer", "device_id",
			"external_device_id", "device_created", "user_created", "client_version", "platform")

	/**
	 * Shared by every string property that must not be null; fromJson throws when it yields null.
	 */
	private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
			"assetId")

	/**
	 * Used for asset_uuid and external_device_id, the only string keys whose JSON null is accepted
	 * as is.
	 */
	private val nullableStringAdapter: JsonAdapter<String?> =
			moshi.adapter(String::class.java, emptySet(), "assetUuid")

	private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
			emptySet(), "deletionType")

	private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
			emptySet(), "timestamp")

	/**
	 * Filled on the first read that lacks a defaultable key. Two threads may both look it up, but
	 * each stores the same constructor, so the race does no harm.
	 */
	@Volatile
	private var constructorRef: Constructor<AssetDeletedEvent>? = null

	override fun toString(): String = buildString(39) {
			append("GeneratedJsonAdapter(").append("AssetDeletedEvent").append(')') }

	override fun fromJson(reader: JsonReader): AssetDeletedEvent {
		var assetId: String? = null
		var assetUuid: String? = null
		var deletionType: Int? = null
		// Primitive locals start at 0 only as placeholders; whether the key was really read is
		// tracked by mask0, not by this value.
		var event: Int = 0
		var uuid: String? = null
		var timestamp: Long = 0L
		var userId: String? = null
		var appState: Int = 0
		var deviceType: String? = null
		var os: String? = null
		var bearer: Int = 0
		var deviceId: String? = null
		var externalDeviceId: String? = null
		var deviceCreated: Long = 0L
		var userCreated: Long = 0L
		var clientVersion: String? = null
		var platform: Int = 0
		// Starts with all bits set. Each defaultable key that is read clears its own bit, numbered
		// by constructor parameter position: event is bit 3 (0x8), uuid is bit 5 (0x20), and so on
		// up to platform at bit 17 (0x20000).
		var mask0 = -1

		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				// A JSON null for a required key fails at once, naming both the property and its
				// JSON key.
				0 -> assetId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("assetId",
						"asset_id", reader)
				// A null here is stored without error, and no mask bit is cleared because
				// asset_uuid is not defaulted.
				1 -> assetUuid = nullableStringAdapter.fromJson(reader)
				2 -> deletionType = intAdapter.fromJson(reader) ?: throw
						Util.unexpectedNull("deletionType", "deletion_type", reader)
				3 -> {
					event = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event", "event",
							reader)
					mask0 = mask0 and 0x00000008.inv()
				}
				4 -> {
					uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid",
							reader)
					mask0 = mask0 and 0x00000020.inv()
				}
				5 -> {
					timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
							"timestamp", reader)
					mask0 = mask0 and 0x00000040.inv()
				}
				6 -> {
					userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
							"user_id", reader)
					mask0 = mask0 and 0x00000080.inv()
				}
				7 -> {
					appState = intAdapter.fromJson(reader) ?: throw
							Util.unexpectedNull("appState", "application_state", reader)
					mask0 = mask0 and 0x00000100.inv()
				}
				8 -> {
					deviceType = stringAdapter.fromJson(reader) ?: throw
							Util.unexpectedNull("deviceType", "device_type", reader)
					mask0 = mask0 and 0x00000200.inv()
				}
				9 -> {
					os = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("os",
							"operating_system", reader)
					mask0 = mask0 and 0x00000400.inv()
				}
				10 -> {
					bearer = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bearer",
							"bearer", reader)
					mask0 = mask0 and 0x00000800.inv()
				}
				11 -> {
					deviceId = stringAdapter.fromJson(reader) ?: throw
							Util.unexpectedNull("deviceId", "device_id", reader)
					mask0 = mask0 and 0x00001000.inv()
				}
				12 -> {
					externalDeviceId = nullableStringAdapter.fromJson(reader)
					mask0 = mask0 and 0x00002000.inv()
				}
				13 -> {
					deviceCreated = longAdapter.fromJson(reader) ?: throw
							Util.unexpectedNull("deviceCreated", "device_created", reader)
					mask0 = mask0 and 0x00004000.inv()
				}
				14 -> {
					userCreated = longAdapter.fromJson(reader) ?: throw
							Util.unexpectedNull("userCreated", "user_created", reader)
					mask0 = mask0 and 0x00008000.inv()
				}
				15 -> {
					clientVersion = stringAdapter.fromJson(reader) ?: throw
							Util.unexpectedNull("clientVersion", "client_version", reader)
					mask0 = mask0 and 0x00010000.inv()
				}
				16 -> {
					platform = intAdapter.fromJson(reader) ?: throw
							Util.unexpectedNull("platform", "platform", reader)
					mask0 = mask0 and 0x00020000.inv()
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// Every optional property was present, so no defaults are needed.
		if (mask0 == 0xfffc0017.toInt()) {
			// asset_id and deletion_type have no mask bit, so a missing key is reported here
			// instead. The casts hold because each of those keys cleared its bit only after a
			// non-null read.
			return AssetDeletedEvent(
					assetId = assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
					assetUuid = assetUuid,
					deletionType = deletionType ?: throw Util.missingProperty("deletionType",
							"deletion_type", reader),
					event = event,
					uuid = uuid as String,
					timestamp = timestamp,
					userId = userId as String,
					appState = appState,
					deviceType = deviceType as String,
					os = os as String,
					bearer = bearer,
					deviceId = deviceId as String,
					externalDeviceId = externalDeviceId,
					deviceCreated = deviceCreated,
					userCreated = userCreated,
					clientVersion = clientVersion as String,
					platform = platform
			)
		} else {
			// Parameter types must match the synthetic constructor exactly: the 18 property types
			// in declaration order, then the int mask and the marker class.
			val localConstructor = this.constructorRef ?:  AssetDeletedEvent::class.java.getDeclaredConstructor(
					String::class.java,
					String::class.java,
					Int::class.javaPrimitiveType,
					Int::class.javaPrimitiveType,
					String::class.java,
					String::class.java,
					Long::class.javaPrimitiveType,
					String::class.java,
					Int::class.javaPrimitiveType,
					String::class.java,
					String::class.java,
					Int::class.javaPrimitiveType,
					String::class.java,
					String::class.java,
					Long::class.javaPrimitiveType,
					Long::class.javaPrimitiveType,
					String::class.java,
					Int::class.javaPrimitiveType,
					Int::class.javaPrimitiveType,
					Util.DEFAULT_CONSTRUCTOR_MARKER
			)
					.also { this.constructorRef = it }
			// The fifth argument is null and its mask bit 4 is always set, so that parameter takes
			// its declared default. Every other property whose bit is still set is replaced by its
			// default, whatever the passed placeholder holds.
			return localConstructor.newInstance(
					assetId ?: throw Util.missingProperty("assetId", "asset_id", reader),
					assetUuid,
					deletionType ?: throw Util.missingProperty("deletionType", "deletion_type",
							reader),
					event,
					null,
					uuid,
					timestamp,
					userId,
					appState,
					deviceType,
					os,
					bearer,
					deviceId,
					externalDeviceId,
					deviceCreated,
					userCreated,
					clientVersion,
					platform,
					mask0,
					null // DefaultConstructorMarker
			)
		}
	}

	/**
	 * Keys are written in the same order as the options list, with the two nullable strings passed
	 * through the nullable adapter.
	 */
	override fun toJson(writer: JsonWriter, value_: AssetDeletedEvent?) {
		if (value_ == null) {
			// A null event is rejected rather than written, so callers needing null output must
			// wrap this adapter with nullSafe().
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}

		writer.beginObject()
		writer.name("asset_id")
		stringAdapter.toJson(writer, value_.assetId)
		writer.name("asset_uuid")
		nullableStringAdapter.toJson(writer, value_.assetUuid)
		writer.name("deletion_type")
		intAdapter.toJson(writer, value_.deletionType)
		writer.name("event")
		intAdapter.toJson(writer, value_.event)
		writer.name("uuid")
		stringAdapter.toJson(writer, value_.uuid)
		writer.name("timestamp")
		longAdapter.toJson(writer, value_.timestamp)
		writer.name("user_id")
		stringAdapter.toJson(writer, value_.userId)
		writer.name("application_state")
		intAdapter.toJson(writer, value_.appState)
		writer.name("device_type")
		stringAdapter.toJson(writer, value_.deviceType)
		writer.name("operating_system")
		stringAdapter.toJson(writer, value_.os)
		writer.name("bearer")
		intAdapter.toJson(writer, value_.bearer)
		writer.name("device_id")
		stringAdapter.toJson(writer, value_.deviceId)
		writer.name("external_device_id")
		nullableStringAdapter.toJson(writer, value_.externalDeviceId)
		writer.name("device_created")
		longAdapter.toJson(writer, value_.deviceCreated)
		writer.name("user_created")
		longAdapter.toJson(writer, value_.userCreated)
		writer.name("client_version")
		stringAdapter.toJson(writer, value_.clientVersion)
		writer.name("platform")
		intAdapter.toJson(writer, value_.platform)
		writer.endObject()
	}
}
