package model

object ActionDefaults {
    /**
     * A command whose filter gives no isOneTimeTrigger runs once, except always-on recording, which
     * stays for every matching log.
     */
    fun oneTimeTriggerFor(type: CommandActionType): Boolean = type != CommandActionType.ALWAYS_ON_RECORDING
}
