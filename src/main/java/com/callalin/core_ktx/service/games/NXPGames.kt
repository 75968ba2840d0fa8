package com.callalin.core_ktx.service.games

import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestManager

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A centralized SDK module responsible for managing game-related identifiers and cloud save operations.
 *
 * `NXPGames` acts as a singleton that stores game environment identifiers such as `worldID`,
 * `channelID`, `characterID` and `nXCMDServerID`, and allows clients and services to observe their changes.
 *
 * It also exposes convenience methods for interacting with cloud-based player save data,
 * including retrieving, saving, deleting, and listing cloud save entries.
 *
 * ## Identifier Management
 * ```kotlin
 * NXPGames.addGameIdentifiersChangeObserver(object : NXPGameIdentifiersObserver {
 *     override fun onChange(identifiers: NXPGameIdentifiers) {
 *         Log.d("Game", "worldID: ${identifiers.worldID}, channelID: ${identifiers.channelID}")
 *     }
 * })
 * ```
 *
 * ## Cloud Save APIs
 * ### Save Data
 * ```kotlin
 * NXPGames.putCloudSave("player-data", jsonString) { guid, fileKey, created, modified, error ->
 *     if (error == null) {
 *         Log.d("CloudSave", "saved at $modified")
 *     }
 * }
 * ```
 *
 * ### Get Data
 * ```kotlin
 * NXPGames.getCloudSave("player-data") { guid, fileKey, data, created, modified, error ->
 *     if (error == null) {
 *         Log.d("CloudSave", "Data: $data")
 *     }
 * }
 * ```
 *
 * ### List All Cloud Saves
 * ```kotlin
 * NXPGames.getCloudSaveList { list, error ->
 *     if (error == null) {
 *         Log.d("CloudList", "Items: $list")
 *     }
 * }
 * ```
 *
 * ### Delete Cloud Save
 * ```kotlin
 * NXPGames.deleteCloudSave("player-data") { guid, fileKey, created, modified, error ->
 *     if (error == null) {
 *         Log.d("CloudSave", "Deleted $fileKey")
 *     }
 * }
 * ```
 *
 * @see NXPGameIdentifiers
 * @see NXPGameIdentifiersObserver
 */
object NXPGames: NXPGameIdentifiers {
    /**
     * The current game server code.
     */
    var gameServerCode: String? = null

	/**
	 * Current world ID.
	 */
	override var worldID: String? = null
		/**
		 * Observers fire only on a real change: assigning the current value again notifies nobody.
		 * The same rule applies to the three identifiers below.
		 */
		set(value) {
			if (field != value) {
				field = value
				notifyDataSetChanged()
			}
		}

	override var channelID: String? = null
		set(value) {
			if (field != value) {
				field = value
				notifyDataSetChanged()
			}
		}

	override var characterID: String? = null
		set(value) {
			if (field != value) {
				field = value
				notifyDataSetChanged()
			}
		}

	override var nXCMDServerID: String? = null
		set(value) {
			if (field != value) {
				field = value
				notifyDataSetChanged()
			}
		}

	/**
	 * Iteration walks a snapshot, so an observer may add or remove observers inside onChange
	 * without a ConcurrentModificationException.
	 */
	private val observerList: MutableList<NXPGameIdentifiersObserver> = CopyOnWriteArrayList()

	/**
	 * Registering an already present observer is a no-op, so each observer gets one callback per
	 * change.
	 */
	fun addGameIdentifiersChangeObserver(observer: NXPGameIdentifiersObserver) {
		if (!observerList.contains(observer)) {
			observerList.add(observer)
		}
	}

	fun removeGameIdentifiersChangeObserver(observer: NXPGameIdentifiersObserver) {
		observerList.remove(observer)
	}

	/**
	 * Runs on whichever thread called the setter. Observers receive the live object, so they
	 * should read values immediately rather than keep it as a snapshot.
	 */
	private fun notifyDataSetChanged() {
		observerList.forEach {
			it.onChange(this)
		}
	}

    //region Cloud save functions
	/**
	 * Saves data to the cloud for a specific file key.
	 *
	 * @param fileKey The identifier for the save file.
	 * @param content The JSON string or raw content to store.
	 * @param cloudSaveFunction Called with cloud metadata and optional error.
	 *
	 * @see getCloudSave
	 */
    fun putCloudSave(
		fileKey: String,
		content: String,
		cloudSaveFunction: (String?, String?, String?, String?, NXPError?) -> Unit
	) {
		NXPSdkApiRequestManager().enqueue(
			nxpRequest = NXPPutCloudSaveRequest(
				fileKey = fileKey,
				data = content
			),
			responseType = NXPPutCloudSaveResponse::class.java,
			callback = object : NXPNetworkCallback<NXPPutCloudSaveResponse> {
				override fun onSuccess(response: NXPPutCloudSaveResponse) {
					cloudSaveFunction.invoke(
						response.result.guid,
						response.result.fileKey,
						response.result.createdAt,
						response.result.modifiedAt,
						null
					)
				}

				override fun onFailure(nxpError: NXPError) {
					// On failure the caller gets "0" as guid, its own fileKey echoed back and null
					// timestamps. Check the error rather than these values.
					cloudSaveFunction.invoke("0", fileKey, null, null, nxpError)
				}
			}
		)
	}

	/**
	 * Gets data from the cloud for a specific file key.
	 *
	 * @param fileKey The identifier for the save file to fetch.
	 * @param cloudSaveFunction Called with file content and metadata.
	 *
	 * @see putCloudSave
	 */
    fun getCloudSave(
		fileKey: String,
		cloudSaveFunction: (String?, String?, String?, String?, String?, NXPError?) -> Unit
	) {
		NXPSdkApiRequestManager().enqueue(
			nxpRequest = NXPGetCloudSaveRequest(
				fileKey = fileKey
			),
			responseType = NXPGetCloudSaveResponse::class.java,
			callback = object : NXPNetworkCallback<NXPGetCloudSaveResponse> {
				override fun onSuccess(response: NXPGetCloudSaveResponse) {
					// On success a missing payload becomes "", so data is non-null exactly when
					// error is null.
					cloudSaveFunction.invoke(
						response.result.guid,
						response.result.fileKey,
						response.result.data ?: "",
						response.result.createdAt,
						response.result.modifiedAt,
						null
					)
				}

				override fun onFailure(nxpError: NXPError) {
					cloudSaveFunction.invoke("0", fileKey, null, null, null, nxpError)
				}
			}
		)
	}

	/**
	 * Gets a list of all cloud save entries.
	 *
	 * @param cloudSaveListFunction Called with a list of metadata entries and optional error.
	 */
    fun getCloudSaveList(cloudSaveListFunction: (List<Map<String, String>>, NXPError?) -> Unit) {
		val gid = NXPApplicationConfigManager.getInstance().serviceId
		// Without a valid session the request is still sent, with guid "0", and the server decides
		// the outcome.
		val userId = NXToySessionManager.getInstance().validSession?.userId ?: "0"

		NXPSdkApiRequestManager().enqueue(
			nxpRequest = NXPCloudSaveListRequest(
				gid = gid,
				guid = userId
			),
			responseType = NXPGetCloudSaveListResponse::class.java,
			callback = object : NXPNetworkCallback<NXPGetCloudSaveListResponse> {
				override fun onSuccess(response: NXPGetCloudSaveListResponse) {
					cloudSaveListFunction.invoke(
						response.result.metaList.map {
							// Null fields become "", so every map always has all four keys with
							// non-null values.
							mapOf(
								"guid" to (it.guid ?: ""),
								"fileKey" to (it.fileKey ?: ""),
								"createdAt" to (it.createdAt ?: ""),
								"modifiedAt" to (it.modifiedAt ?: "")
							)
						},
						null
					)
				}

				override fun onFailure(nxpError: NXPError) {
					// An empty list is also what a user with no saves gets, so only a non-null
					// error marks failure.
					cloudSaveListFunction.invoke(listOf(), nxpError)
				}
			}
		)
	}

	/**
	 * Deletes a cloud save by file key.
	 *
	 * @param fileKey The key of the save file to delete.
	 * @param cloudSaveFunction Called with the result or an error.
	 */
    fun deleteCloudSave(
		fileKey: String,
		cloudSaveFunction: (String?, String?, String?, String?, NXPError?) -> Unit
	) {
		// A new manager is created on each call. The delete reply is parsed with the put response
		// shape and reports the same four fields.
		NXPSdkApiRequestManager().enqueue(
			nxpRequest = NXPDeleteCloudSaveRequest(
				fileKey = fileKey
			),
			responseType = NXPPutCloudSaveResponse::class.java,
			callback = object : NXPNetworkCallback<NXPPutCloudSaveResponse> {
				override fun onSuccess(response: NXPPutCloudSaveResponse) {
					cloudSaveFunction.invoke(
						response.result.guid,
						response.result.fileKey,
						response.result.createdAt,
						response.result.modifiedAt,
						null
					)
				}

				override fun onFailure(nxpError: NXPError) {
					// Failure reports mirror putCloudSave: "0" as guid, the requested fileKey and
					// null timestamps.
					cloudSaveFunction.invoke("0", fileKey, null, null, nxpError)
				}
			}
		)
	}
    //endregion
}
