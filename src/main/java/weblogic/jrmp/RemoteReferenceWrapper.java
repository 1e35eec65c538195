/*
 * Wraps a JDK RemoteStub as a WebLogic remote reference by parsing the stub's ref string for the
 * endpoint address and the object number. The constructor fills the inherited oid and hostID from
 * that text. equals compares oid, the full object number and hostID. Serialization writes the base
 * state, then the object number, then the stub, and readExternal reads them back in that same
 * order.
 */
package weblogic.jrmp;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.MalformedURLException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import weblogic.protocol.ServerURL;
import weblogic.rmi.extensions.server.RemoteReference;
import weblogic.rmi.internal.BasicRemoteRef;

class RemoteReferenceWrapper
extends BasicRemoteRef
implements RemoteReference, Externalizable {
	private static boolean DEBUG = false;
	private void p(String s) {
		System.out.println("<RemoteReferenceWrapper>: " + s);
	}

	protected long objIDobjNum;
	protected RemoteStub remoteStub;

	public RemoteReferenceWrapper() {
	}

	public RemoteReferenceWrapper( RemoteStub rStub) throws MalformedURLException {
		super();
		remoteStub = rStub;

		// Get objID and hostname:port from the stub's ref
		RemoteRef unicastRef = rStub.getRef();

		String refName = unicastRef.remoteToString();

		if(DEBUG) p("refName: " + refName);

		// The address is the text after the last "[endpoint:[" (11 characters, hence +11) up to
		// the next ']'. If the marker were absent, lastIndexOf would give -1 and the index 10, so
		// the ref string must contain it.
		int addrIndex = refName.lastIndexOf("[endpoint:[") + 11 ;
		int addrIndexEnd = refName.indexOf(']',addrIndex);
		String address = refName.substring(addrIndex,addrIndexEnd);

		if(DEBUG) p("address: " + address);

		int objIDIndex = refName.lastIndexOf("objID:[") + 7;

		// The objID text starts 7 characters after the last "objID:[" and drops the final three
		// characters of the whole string.
		String objID = refName.substring(objIDIndex , refName.length()-3 ); // remove ']' plus characters

		if(DEBUG) p("stub address: " + address +  ", objID = " + objID);

		int oidIndex = objID.lastIndexOf(',');

		if(DEBUG) p("oidIndex: " + oidIndex + ", objIDsubstring = " + objID.substring(oidIndex + 1));

		// Only the text after the last comma is parsed. For example, an objID ending ", 42" gives
		// 42, and a non-numeric tail throws NumberFormatException.
		objIDobjNum = Long.parseLong(
		objID.substring( oidIndex + 1).trim()); // use only the stuff after the last comma

		// The narrowing keeps only the low 32 bits. Because equals also compares the full long,
		// two numbers sharing those bits still differ.
		oid=  (int) objIDobjNum;

		// convert address to url and get host, port for use in equals()
		ServerURL sURL = new ServerURL("rmi://" + address);

		hostID = new HostIDImpl(sURL.getHost(),sURL.getPort());
	}

	RemoteStub getRemoteStub() {
		return (this.remoteStub);
	}

	long getObjIDobjNum() {
		return (this.objIDobjNum);
	}

	public boolean equals(Object obj) {

		if (!(obj instanceof RemoteReferenceWrapper))
			return false;

		RemoteReferenceWrapper objRemoteReferenceWrapper = (RemoteReferenceWrapper) obj;
		if (objRemoteReferenceWrapper.oid != oid)
			return false;
		else if (objRemoteReferenceWrapper.objIDobjNum != objIDobjNum) {
			return false;
		} else if (!hostID.equals(objRemoteReferenceWrapper.hostID)) {
			return false;
		} else
			return true;
	}

	// oid should at least give you buckets...
	public int hashCode() {
		// Uses oid alone, which stays consistent with equals because equal wrappers always share
		// oid.
		return oid;
	}

	/**
	 * Java serialization method
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeLong(objIDobjNum);
		out.writeObject(remoteStub);
	}

	/**
	 * Java serialization method
	 */
	public void readExternal(ObjectInput in)
	throws IOException, ClassNotFoundException {
		super.readExternal(in);
		objIDobjNum = in.readLong();
		remoteStub = (RemoteStub)in.readObject();
	}

}
