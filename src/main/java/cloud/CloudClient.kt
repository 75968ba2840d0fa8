package cloud

typealias CloudClient = app.cloud.CloudClient
