package com.garrevo.common;

public final class BuildConfig {

    public final static Boolean debugEnabled = Boolean.FALSE;

    public final static String[] hosts = {
            "node3.fleetcloud.example",
            "node2.fleetcloud.example",
            "node.fleetcloud.example",

            "node3.fleetcloud.example",
            "node2.fleetcloud.example",
            "node.fleetcloud.example"

    };

    public final static String[] sha1Pins = {
            "sha1/htKDAEChWPm0bNHxSNxRNjclIyA=",
            "sha1/htKDAEChWPm0bNHxSNxRNjclIyA=",
            "sha1/zjDB6wpJydz39n1/wk8b7DKUby4=",
            "sha1/OrDsD0jZQdonG7pn0ErST1POFcA=",
            "sha1/OrDsD0jZQdonG7pn0ErST1POFcA=",
            "sha1/OrDsD0jZQdonG7pn0ErST1POFcA=",
    };

    public final static String[] sha256Pins = {
            "sha256/0Z/2CE70Qa8rQivf1cbVt/TRzqEmDW3Cq9iW22aiMJs=",
            "sha256/0Z/2CE70Qa8rQivf1cbVt/TRzqEmDW3Cq9iW22aiMJs=",
            "sha256/xYKGnXtVPze3J4QIHf54mIA4kE81WzBSQk4qndQsj60=",
            "sha256/ZHWem2SaTh+n+30x2CLNYB4xugM2V9n1H71qe1ifZ0I=",
            "sha256/ZHWem2SaTh+n+30x2CLNYB4xugM2V9n1H71qe1ifZ0I=",
            "sha256/ZHWem2SaTh+n+30x2CLNYB4xugM2V9n1H71qe1ifZ0I=",
    };

}
