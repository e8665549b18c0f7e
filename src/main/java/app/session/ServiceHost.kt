package app.session

/** The host a service starter is created for (ServiceFactory's host constructor). */
interface ServiceHost
