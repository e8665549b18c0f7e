package app.operations

import com.onesignal.core.internal.config.ConfigModel
import com.onesignal.core.internal.config.ConfigModelStore
import identity.IdentityModel
import identity.OperationStore
import observers.ModelOperationHandler
import queue.Operation
import queue.OperationRepo
import updates.PropertyReplaceOperation
import updates.PropertyUpdateOperation

/**
 * A factory for returning an operation to be used when updating
 * the [IdentityModel]
 */
class ConfigModelOperationFactory(
    store: OperationStore,
    opRepo: OperationRepo,
    private val _configModelStore: ConfigModelStore
) : ModelOperationHandler<IdentityModel>(store, opRepo) {
    /**
     * Get the single operation that should be executed for this model replacement.
     */
    override fun getReplaceOperation(model: IdentityModel): Operation? {
        // Replacing the whole model never queues an operation.
        return null
    }

    /**
     * Get the single operation that should be executed for this model update.
     */
    override fun getUpdateOperation(
        model: IdentityModel,
        path: String,
        property: String,
        oldValue: Any?,
        newValue: Any?
    ): Operation {
        // A String value becomes an update carrying that value. A null or non-String value becomes
        // a replace operation with no value. A store model that is not a ConfigModel throws
        // ClassCastException.
        return if (newValue != null && newValue is String) {
            PropertyUpdateOperation((_configModelStore.model as ConfigModel).appId, model.onesignalId, model.externalId, property, newValue)
        } else {
            PropertyReplaceOperation((_configModelStore.model as ConfigModel).appId, model.onesignalId, model.externalId, property)
        }
    }
}
