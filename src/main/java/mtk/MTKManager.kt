package mtk

/** The QA SDK's API, as the bridge calls it. */
typealias MTKManager = activity.NexonGSMTKManager
