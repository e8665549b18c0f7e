// Stand-in for the Facebook SDK's InstallReferrerUtil (its class is the crash-shield key).
package appevents

class ReferrerStore
