package flutter.channel;

/**
 * Delivers a channel error to the result that a main-thread wrapper holds.
 */
final class FloatHolder implements Runnable {
	private final ChannelResult wrapper;
	private final String errorCode;
	private final String errorMessage;
	private final Object errorDetails;

	FloatHolder(ChannelResult wrapper, String errorCode, String errorMessage, Object errorDetails, int kind) {
		this.wrapper = wrapper;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetails = errorDetails;
	}

	@Override
	public void run() {
		((io.flutter.plugin.common.MethodChannel.Result) wrapper.payload).error(errorCode, errorMessage, errorDetails);
	}
}
