package enums

enum class Environment {
    PROD, DEBUG;

    companion object {
        /** "debug" (in any case) gives DEBUG; anything else, "prod" included, gives PROD. */
        fun fromString(value: String?): Environment = if (value.equals("debug", true)) DEBUG else PROD
    }
}
