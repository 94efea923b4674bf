/*
 * Defines an exception that carries only a message.
 */
package apinew

class LogoutException(message: String) : Exception(message)
