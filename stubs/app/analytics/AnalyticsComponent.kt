// Stand-in for Firebase's analytics connector interface, looked up by Firebase Messaging's
// notification-open analytics.
package app.analytics

interface AnalyticsComponent
