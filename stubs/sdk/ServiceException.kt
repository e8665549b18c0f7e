// Stands in for the Facebook SDK's FacebookServiceException.
package sdk

import com.facebook.FacebookRequestError

open class ServiceException(@JvmField val requestError: FacebookRequestError, message: String?) : SdkException(message)
