/*
 * Holds the type, priority, alert type, comments and id of one patient alert in a single shared
 * instance; the values persist between uses until onClearData sets every field back to null.
 */
package fragments.patAlerts.models

class AddPatAlertModel private constructor() {

    var typeAlert: PatAlertMetaModel.TypeAlert? = null
    var priority: PatAlertMetaModel.AlertPriority? = null
    var alertType: PatAlertMetaModel.AlertType? = null
    var comments: String? = null
    var id: String? = null

    fun onClearData() {
        typeAlert = null;
        priority = null
        alertType = null
        comments = null
        id = null
    }

    companion object {

        @JvmStatic
        val instance = AddPatAlertModel()
    }
}
