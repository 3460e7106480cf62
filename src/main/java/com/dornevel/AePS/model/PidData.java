package com.dornevel.AePS.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * PID_DATA, the RD service's capture result. Only its Resp element is read; the rest is ignored.
 */
@Root(name = "PidData", strict = false)
public class PidData {
    @Element(name = "Resp", required = false)
    public Resp _Resp;

    @Root(name = "Resp", strict = false)
    public static class Resp {
        @Attribute(name = "errCode", required = false)
        public String errCode;
        @Attribute(name = "errInfo", required = false)
        public String errInfo;
    }
}
