package weblogic.jrmp;

public class TraceContextInfo extends ContextInfo {

	public TraceContextInfo() {}

	public TraceContextInfo(byte[] tCtx) {
		super(5, tCtx);
	}

	public byte[] getTraceContext() {
		return (byte [])data;
	}
}
