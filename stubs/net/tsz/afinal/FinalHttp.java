// Stand-in for afinal's FinalHttp: the app only constructs it and never sends a request with it.
package net.tsz.afinal;

public class FinalHttp {

    public FinalHttp() {
    }
}
