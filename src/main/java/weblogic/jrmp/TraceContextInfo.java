/*
 * Context info that carries a trace context byte array under TraceContextInfoID.
 */
package weblogic.jrmp;

public class TraceContextInfo extends ContextInfo {

	public TraceContextInfo() {}

	public TraceContextInfo(byte[] tCtx) {
		super(TraceContextInfoID, tCtx);
	}

	public byte[] getTraceContext() {
		return (byte [])data;
	}
}
