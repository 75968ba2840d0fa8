package enums

/** The shape a cloud function answers with in its "result". */
enum class CloudKmmResponseType { BOOLEAN, STRING, JSON_ARRAY, JSON_OBJECT }

typealias ResponseType = CloudKmmResponseType
