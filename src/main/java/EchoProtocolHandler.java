import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;

/**
 * Writes every message a session receives back to that same session, unchanged. Both the TCP and
 * the UDP listener hand their sessions to this handler.
 */
public class EchoProtocolHandler extends IoHandlerAdapter {

	public void messageReceived(IoSession session, Object message)
			throws Exception {
		// The received buffer is released once this call returns, so a copy of its remaining
		// bytes is written back instead of the buffer itself.
		ByteBuffer rb = (ByteBuffer) message;
		ByteBuffer wb = ByteBuffer.allocate(rb.remaining());
		wb.put(rb);
		wb.flip();
		session.write(wb);
	}
}
