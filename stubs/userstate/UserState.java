// Stands in for OneSignal's user state change (com.onesignal.user.state.UserChangedState) that IUserStateObserver receives.
package userstate;

public class UserState {
}
