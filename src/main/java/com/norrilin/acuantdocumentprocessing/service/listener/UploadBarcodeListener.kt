/*
 * Single-method callback through which a barcode upload reports back an Error.
 */
package com.norrilin.acuantdocumentprocessing.service.listener

import com.norrilin.acuantcommon.model.Error

interface UploadBarcodeListener {
    fun barcodeUploaded(error: Error)
}
