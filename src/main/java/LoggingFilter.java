/*
 * Logs each MINA session and I/O event that passes through a filter chain, then hands the same
 * event, unchanged, to the next filter. Each method prints a line to standard output and then
 * forwards the event. All of them except sessionIdle also record it through SessionLog for that
 * session. Forwarding comes last, so later filters and the handler still receive every event after
 * it is logged.
 */
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoFilterAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.util.SessionLog;

public class LoggingFilter extends IoFilterAdapter {

	public void sessionCreated(NextFilter nextFilter, IoSession session)
			throws Exception {
		System.out.println("filter session Created");
		SessionLog.info(session, "filter session created");
		// This forward is required: without it the event stops at this filter and the handler
		// never sees the new session.
		nextFilter.sessionCreated(session);
	}

	public void sessionOpened(NextFilter nextFilter, IoSession session)
			throws Exception {
		System.out.println("filter session opened");
		SessionLog.info(session, "filter session opened");
		nextFilter.sessionOpened(session);
	}

	public void sessionClosed(NextFilter nextFilter, IoSession session)
			throws Exception {
		System.out.println("filter session closed");

		SessionLog.info(session, "filter session closed");
		nextFilter.sessionClosed(session);
	}

	public void sessionIdle(NextFilter nextFilter, IoSession session,
			IdleStatus status) throws Exception {
		System.out.println("filter sessionIdle");
		// Idle events go only to standard output, not to SessionLog.
		nextFilter.sessionIdle(session, status);
	}

	public void exceptionCaught(NextFilter nextFilter, IoSession session,
			Throwable cause) throws Exception {
		System.out.println("filter exceptionCaught");
		SessionLog.info(session, "filter exceptionCaught");
		nextFilter.exceptionCaught(session, cause);
	}

	public void messageReceived(NextFilter nextFilter, IoSession session,
			Object message) throws Exception {
		System.out.println("filter messageReceived");
		// The message is joined to the text through its toString form, so what is logged depends
		// on the message type.
		SessionLog.info(session, "filter messageReceived "+message);
		nextFilter.messageReceived(session, message);
	}

	public void messageSent(NextFilter nextFilter, IoSession session,
			Object message) throws Exception {
		System.out.println("messageSent");
		SessionLog.info(session, "filter sessionSent");
		nextFilter.messageSent(session, message);
	}

	/**
	 * Runs on the outgoing path, so forwarding here passes the write request on toward the
	 * transport.
	 */
	public void filterWrite(NextFilter nextFilter, IoSession session,
			WriteRequest writeRequest) throws Exception {
		System.out.println("filterWriter");
		SessionLog.info(session, "filter FilterWrite");
		nextFilter.filterWrite(session, writeRequest);
	}

	public void filterClose(NextFilter nextFilter, IoSession session)
			throws Exception {
		System.out.println("filterClose");
		SessionLog.info(session, "filter FilterClose");
		nextFilter.filterClose(session);
	}
}
