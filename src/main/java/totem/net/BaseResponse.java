package totem.net;

/**
 * The envelope every server answer has: a code (1000 on success) and a message.
 */
public class BaseResponse {

	private static final int CODE_SUCCESS = 1000;

	private int code;
	private String msg;

	public boolean isSuccess() {
		return code == CODE_SUCCESS;
	}

	public int getCode() {
		return code;
	}
}
