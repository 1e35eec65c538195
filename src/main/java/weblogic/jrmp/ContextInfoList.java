/*
 * Holds the per-call context entries carried with a JRMP call. The constructor reads a ContextInfo
 * array from an ObjectInput, keeps its non-null entries in a list, and records where each known
 * kind (reference, activation, security, replication, transaction, trace) was found. Typed getters
 * use those recorded positions to return the matching entry or a value taken from it. Setters
 * append new entries, which marshalCustomCallData later writes back out as one array. The security
 * entry is turned into an authenticated subject through a realm authenticator that is looked up
 * once and shared by all instances.
 */
package weblogic.jrmp;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.security.AccessController;
import java.util.ArrayList;

import javax.security.auth.login.LoginException;

import weblogic.security.SimpleCallbackHandler;
import weblogic.security.SubjectUtils;
import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.security.auth.login.PasswordCredential;
import weblogic.security.service.PrincipalAuthenticator;
import weblogic.security.service.PrivilegedActions;
import weblogic.security.service.SecurityService;
import weblogic.security.service.SecurityServiceManager;
import weblogic.transaction.internal.PropagationContext;
import weblogic.utils.Debug;

public class ContextInfoList {
	/**
	 * Set once in the static initializer from the weblogic.JRMPSecurity debug category, and gates
	 * all log output.
	 */
	private static boolean DEBUG;
	/**
	 * Obtained in the static initializer and used as the authority both for looking up the
	 * security service and for reading the subject's private credential set.
	 */
	private static final AuthenticatedSubject kernelID;

	/**
	 * Created lazily by getCustomCallInfo, so an instance with no entries may leave this null;
	 * toArray handles that case.
	 */
	ArrayList customCallInfo;

	/**
	 * Each index holds the loop position at which the constructor saw that kind, or -1 if none was
	 * read. Only the constructor assigns them, so entries added by the setters are not reachable
	 * through the getters.
	 */
	int referenceContextIndex;
	int activationContextIndex;
	int securityContextIndex;
	int replicationContextIndex;
	int transactionContextIndex;
	int traceContextIndex;
	/**
	 * Static cache shared by all instances and filled on first use by getPrincipalAuthenticator.
	 */
	private static PrincipalAuthenticator principalAuthenticator;

	public ContextInfoList(ObjectInput in)
			throws MarshalException {
		this.referenceContextIndex = -1;

		this.activationContextIndex = -1;

		this.securityContextIndex = -1;

		this.replicationContextIndex = -1;

		this.transactionContextIndex = -1;

		this.traceContextIndex = -1;

		try {
			// The stream must carry one ContextInfo[] object; a null array leaves the list empty
			// and every index at -1. If a kind appears more than once, the later position wins
			// because each match overwrites the index.
			ContextInfo[] infos = (ContextInfo[]) in
					.readObject();
			if (infos != null)
				for (int i = 0; i < infos.length; ++i)
					if (infos[i] != null) {
						getCustomCallInfo().add(infos[i]);
						// Entries with IDs outside the six known kinds are still kept in the list
						// and written back by toArray, but get no index.
						switch (infos[i].getID()) {
						case ContextInfo.ReferenceContextInfoID:
							this.referenceContextIndex = i;
							break;
						case ContextInfo.ActivationContextInfoID:
							this.activationContextIndex = i;
							break;
						case ContextInfo.SecurityContextInfoID:
							this.securityContextIndex = i;
							break;
						case ContextInfo.ReplicationContextInfoID:
							this.replicationContextIndex = i;
							break;
						case ContextInfo.TransactionContextInfoID:
							this.transactionContextIndex = i;
							break;
						case ContextInfo.TraceContextInfoID:
							this.traceContextIndex = i;
						}
					}
		} catch (IOException e) {
			// Both read failures are wrapped in MarshalException so callers see a single RMI
			// marshalling error type.
			throw new MarshalException("Could not read custom call data",
					e);
		} catch (ClassNotFoundException e) {
			throw new MarshalException("Could not read custom call data",
					e);
		}
	}

	ArrayList getCustomCallInfo() {
		if (this.customCallInfo == null)
			this.customCallInfo = new ArrayList();
		return this.customCallInfo;
	}

	void marshalCustomCallData(ObjectOutput out)
			throws IOException {
		// Always writes an array, of length zero when empty and never null, so a reader using this
		// class's constructor gets an empty list rather than a null.
		out.writeObject(toArray());
	}

	ContextInfo[] toArray() {
		if (this.customCallInfo == null) {
			return new ContextInfo[0];
		}

		// Copies element by element because ArrayList.toArray() returns Object[], which cannot be
		// cast to ContextInfo[]. A non-ContextInfo element would fail here with
		// ClassCastException.
		Object[] tmp = this.customCallInfo.toArray();
		if (tmp.length == 0) {
			return new ContextInfo[0];
		}
		ContextInfo[] ciArray = new ContextInfo[tmp.length];
		for (int i = 0; i < tmp.length; ++i) {
			ciArray[i] = ((ContextInfo) tmp[i]);
		}
		return ciArray;
	}

	ActivationContextInfo getActivationContextInfo() {
		if (this.activationContextIndex == -1) {
			return null;
		}
		return (ActivationContextInfo) getCustomCallInfo().get(
				this.activationContextIndex);
	}

	public Object getActivationID() {
		// Checks the index before calling getActivationContextInfo, so a missing entry yields null
		// instead of a NullPointerException.
		if (this.activationContextIndex != -1) {
			return getActivationContextInfo().getActivationID();
		}
		return null;
	}

	void setActivationContextInfo(Object activationID) {
		// A null ID adds nothing.
		if (activationID != null)
			getCustomCallInfo().add(new ActivationContextInfo(activationID));
	}

	SecurityContextInfo getSecurityContextInfo() {
		if (this.securityContextIndex == -1) {
			return null;
		}
		return (SecurityContextInfo) getCustomCallInfo().get(
				this.securityContextIndex);
	}

	/**
	 * Returns the anonymous subject when no security entry was read, or when its principal name is
	 * null or empty; otherwise authenticates the name and credential with the realm authenticator.
	 * For example, an entry with name "" skips authentication and yields the anonymous subject.
	 */
	AuthenticatedSubject getAuthenticatedSubject() {
		if (this.securityContextIndex == -1) {
			return SubjectUtils.getAnonymousSubject();
		}
		if (DEBUG) {
			log(" have SecurityContextInfo = "
					+ getCustomCallInfo().get(
							this.securityContextIndex));
		}

		SecurityContextInfo sci = (SecurityContextInfo) getCustomCallInfo()
				.get(this.securityContextIndex);
		String username = sci.getPrincipalName();
		String password = sci.getCredential();
		if (DEBUG)
			log("SecurityContextInfo authenticate username =" + username);
		PrincipalAuthenticator pa = getPrincipalAuthenticator();
		if ((username != null) && (username.length() != 0))
			try {
				SimpleCallbackHandler handler = new SimpleCallbackHandler(
						username, password);

				// On success the password is also attached as a PasswordCredential in the
				// subject's private credentials, which are accessed with the kernel identity.
				AuthenticatedSubject subject = pa.authenticate(handler);

				PasswordCredential passwordCred = new PasswordCredential(
						username, password);

				subject.getPrivateCredentials(kernelID).add(passwordCred);
				if (DEBUG)
					log("SecurityContextInfo returns subject");
				return subject;
			} catch (LoginException le) {
				le.printStackTrace();
				throw new SecurityException("User failed to be authenticated: "
						+ le.getMessage());
			}
		return SubjectUtils.getAnonymousSubject();
	}

	PrincipalAuthenticator getPrincipalAuthenticator() {
		if (principalAuthenticator == null) {
			// Always uses the fixed realm name, and the first lookup result is kept in the static
			// field for every later call.
			String realmName = "weblogicDEFAULT";

			principalAuthenticator = (PrincipalAuthenticator) SecurityServiceManager
					.getSecurityService(kernelID, realmName,
							SecurityService.ServiceType.AUTHENTICATION);
		}

		return principalAuthenticator;
	}

	ReplicationContextInfo getReplicationContextInfo() {
		if (this.replicationContextIndex == -1) {
			return null;
		}
		return (ReplicationContextInfo) getCustomCallInfo().get(
				this.replicationContextIndex);
	}

	void setReplicationContextInfo(Object replicaInfo) {
		if (replicaInfo == null) {
			return;
		}
	}

	PropagationContext getPropagationContext() {
		if (this.transactionContextIndex == -1) {
			return null;
		}
		TransactionContextInfo txInfo = (TransactionContextInfo) getCustomCallInfo()
				.get(this.transactionContextIndex);

		return (PropagationContext) txInfo.getPropagationContext();
	}

	void setTransactionContextInfo(PropagationContext txContext) {
		// A null context adds nothing.
		if (txContext == null) {
			return;
		}
		getCustomCallInfo().add(new TransactionContextInfo(txContext));
	}

	byte[] getTraceContextInfo() {
		if (this.traceContextIndex == -1) {
			return null;
		}
		TraceContextInfo traceInfo = (TraceContextInfo) getCustomCallInfo()
				.get(this.traceContextIndex);
		return traceInfo.getTraceContext();
	}

	void setTraceContextInfo(byte[] trace) {
		// A null trace adds nothing.
		if (trace == null) {
			return;
		}
		getCustomCallInfo().add(new TraceContextInfo(trace));
	}

	static void log(String s) {
		System.out.println("<ContextInfoList>: " + s);
	}

	static {
		// Runs once when the class loads; the kernel identity is fetched inside doPrivileged.
		DEBUG = Debug.getCategory("weblogic.JRMPSecurity").isEnabled();

		kernelID = (AuthenticatedSubject) AccessController
				.doPrivileged(PrivilegedActions.getKernelIdentityAction());
	}
}
