package com.velrobex.welcomingcatBUAd.resources;

public final class R
{
    private R()
    {
    }

    public static final class xml
    {
        public static final int file_paths = 2131689472;

        private xml()
        {
        }
    }
}
