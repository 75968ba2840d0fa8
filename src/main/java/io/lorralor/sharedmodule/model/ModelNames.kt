// Model classes of package model under the shared module's package, as some callers import them.
package io.lorralor.sharedmodule.model

typealias S3UploadUrl = model.S3UploadUrl
typealias ParseCloudCallObjectResponse = model.ParseCloudCallObjectResponse
