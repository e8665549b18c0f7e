// Stands in for Firebase Messaging's EnhancedIntentService.
package com.google.firebase.messaging

import android.content.Intent

abstract class g_2 {
    abstract fun handleIntent(intent: Intent)
}
