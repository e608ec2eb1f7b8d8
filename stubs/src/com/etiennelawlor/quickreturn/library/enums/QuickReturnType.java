// Stand-in for QuickReturn's QuickReturnType: which of header and footer hide on scroll.
package com.etiennelawlor.quickreturn.library.enums;

public enum QuickReturnType {
    HEADER, FOOTER, BOTH
}
