// Stand-in for Flutter's KeyboardManager.Responder.
package keyboard

interface KeyEventResponder
