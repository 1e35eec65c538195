// Stand-in for the host server: a user's identity, wrapping a javax.security.auth.Subject.
package weblogic.security.subject;

import javax.security.auth.Subject;

public abstract class AbstractSubject {
    private final Subject subject;

    protected AbstractSubject(Subject subject) {
        this.subject = subject;
    }

    public Subject getSubject() {
        return subject;
    }
}
