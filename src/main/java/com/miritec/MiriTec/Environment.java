/*
 * Holds app-wide configuration constants: service base URLs that can be overridden through JVM
 * system properties, fixed test account values and default map coordinates. It also decodes a
 * bundled test image into a Bitmap. It also wraps FlurryAgent session start and end behind a
 * string resource flag, so an activity calls onStartActivity as it starts and onStopActivity as it
 * stops to keep each session paired.
 */
package com.miritec.MiriTec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.flurry.android.FlurryAgent;

/**
 * Every member is static, so callers use the class directly and share one set of values across the
 * process.
 */
public class Environment {
    /**
     * System.getProperty returns the second argument when the property is unset, so these URLs
     * change only if the property is set before this class is first loaded; later changes are not
     * seen.
     */
    public static final String BASE_URL = System.getProperty("miritec.baseUrl", "https://api.rentals.example");
    public static final String GOOGLE_URL = System.getProperty("miritec.googleUrl", "https://maps.googleapis.com/maps/api");

    /**
     * Fixed values for filling in test accounts and forms; they are plain constants with no link
     * to the URLs above.
     */
    public static final String TEST_PHONE = "5550100123";
    public static final String TEST_EMAIL = "test.user@mail.example";
    public static final String TEST_PASSWORD = "YOUR_TEST_PASSWORD";
    public static final String TEST_FIRST_NAME = "Testy";
    public static final String TEST_LAST_NAME = "McTester";

    /**
     * Latitude and longitude in decimal degrees, used as a fallback coordinate pair.
     */
    public static final double DEFAULT_LATITUDE = 34.090500;
    public static final double DEFAULT_LONGITUDE = -118.361400;

    /**
     * Decodes the embedded Base64 text into bytes, then into a Bitmap. Each call decodes again and
     * returns a new Bitmap. BitmapFactory returns null if the bytes are not a supported image.
     */
    public static Bitmap getTestImage() {
        String testImageBase64 = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAYAAABXAvmHAAAIOElEQVRoBcVaXYwcxRHu6r0fA4cV2djYJEiRMOYFpAQwToQiZCC59WLv7e2Rgzw44iGcE2ycRIIgUEJifqQkjgQkJmAwJMIP4JNvfbvG63WAXHhAEGzjvIBk8Au/Ntj8yD6CfbfTxVdzO7s9szM7s3cnGGk13VVfV1f1T3V1zRIzq5k+g5nMgtOdfI1WvFwxLVWklkDmYvzOrsk+ifcRxeqwIn7TKPpv9yS9MFwuH6vxp/2i6RowmE7Pm5ijfkKs1yjFV0ADalMLjBy9ymS2aV19plB4/uM227vwtg0YGEgvNlW6Da2H8OuZTqchbcZBe0x38F9GRipHQviRpMQGrF17eeexowt+hWH7HaR5SyNS8DQZJzGN9y5YdOzBLVv2TyaRkciA61f/6EJH62FM+XcihBrw9mE5jpHi/axTb3adct4f1/pzwfcYc9bEnNQ3yThLWdHlRLQCy24ZWDpcHv8vZczgjl3/eiuc36DGGpDPpvuYaBuahI36ESi9WWneNjq6992G2PhSLtd7vjK0BsasB1o2fPA5CeXWFEqVYpBh11sakMumf4YOHkWDlN0I2/UTVnx3V9fcx4eHhyd8vDYrg4ODXRMTJ24mRffAS80LNHcwQD8fLVW2Buj1aqQBNeUfA9LvXZi2O6pjfalUOl6XMguFbDZ7TkpVN8PN3hAQBxt4KMqIUANqy2YEguyRx2ioDaOlPX8PdDCr1Vx25S1E6q/BvqHoQNhyajJgasOmDkCAveb/z4ZuHN1V3jWr2kYIy2d7VzHp7WCfaUFOpoxzWXBj+7yAuMopb+NT3vkqlReFC6W9zxIbWUqOZcDZjk5tFx0tmuqwK+LnUfe5SnfZTGPkBwYy3zLGOVc7xJPKOV4qPfeO3VdcWYzActqA5fSwhf1uTcdNHq2+hGon7CEwGksHG3ZnqXyjB457i2vURt/GpH4MbNA1HoE72MHKbGrH5fZnM88ENvY4Tuyl3oldX0K18KChPFxlZ1XdGqe0x8/lMtcjLnodym8IUV5gi+EmbwXmjdzqzGqvXdzb1QG6WLgeduh2r+7OgARmk930Noj12IaJ14+OVuzp89o0vfOrV36ftfoPGF1NzHDChFH6ymJx9/5wtp+ay6XXEdNmizpOqclvSwDozoBElWDWlUf5AzmkrAaRRRx0GFS1BYCkyousLk38j40bN9ZXQGQHAoYuOIzetzCYhY6bpO4KwCn4U4upcHA8nPSEza1KX422l9jtE5WZLz548JUfJsGKLoY5cP5oGXSl5TKCtbnMEmRSnfopq966qOmq1oBoLi5AP4jmBjiIt0BB0Og9fGk+37tQy00KJCtcoH0jI+X3PFj82zQ2fjzYh2CmRT5Ci4rruUjZe4YcR1+t3Wug1RDLZ8yqJijSFwlAoRD4+BOhjCgiqxdslugue+AimyjxvF2PL/Nn8ZhwBAbr03BOBJX5QIBzEQygC2yiXEbselwZJ7Xto+PgQX5bBjTrppfIDPhOTLlJBXtpWScaaMlvyaRVLdkBptanP/CRiOeLAf5NOHeuXLATP9j9yxODm4HJvRDadnTMk/RM42HVIwbM9LEjxnZl+YLJdhsLXgzwW3XihH0ix8sknkFyio7Gd9BAVKuf+FcLqXEx4MMGRCnJHtj12DKrl2MxkQB+LpIVwjCm+zwfmUliIfalLiT14QPFVIyq3gV/HnnpbtH8ic5JurMFv4nVrJs5LDNwyEZK3saux5WLxec/ZGN2x+GCfITdu9vOjRJdFpBzSEui1SYiuFxh15OUO6upl4BD0i7x43Sd4hcToz0gKQl76o/oriVLDIrVOS+T62AdlaAgIwkBvoFo2YzUgeFKpa0D0NWJlb06OJUy/9buNJLaZ3WonUnjC68tXmQRia67wLQGIhKKmJL+0IIbyqrpJEu+9tBrhcLej1wCOn/KI8sby2idZMxsWly5WKyMoeV9cThYuAn37D1xOJsvumiiW2waRuFpqbsGSH4eZfsEPk/Sff4G8TUkvX6P2OiPQIbNxATubvcXS5U74iX5EaILBNruHVfK6j8F5Rogd0u4wsftZpKrlHSfTYsrI7pkGHEnOtsbxCLkGCqMVn4rmCCvVV10cPOmPhBv9T6IuAYIj1IsuZbGLCDR6uYqfQ3jK/19mSEo2xtEQuu/Ie1yQ5AeV3d18Cd9kVZRf/ba1fNCQsj3rbwdHdWZQsN4rYvLh2Yyme7uDrNKkb4JLVpHmKzKwDx5uqqfLZfLp6WPqKeWJ/VlRjA4vykU9zQntkSIpO0+OnrOq5gPOzuH3JrJSaYs2FF//4pvKDPnFzB6AwQnvh5OySGEMPyQ0qce2blzrOlSVMuP7gTWDvgOLlx0bLn99cY3AyI4KrkruUrPCHiFMyZOja/DppQN2dY+kT4Cz3Hcjf/UNadHMiFfCK+vL32dVjSM4pkWNjS522SANOjP9uawHHagmLIEOPiE+mvWfBZ8zC/bH3FLUkgRs3gUqYWHyNDnSCU+EOwbiiZLr3uy831puC7agjp0/Xof3NOHCsWKz0t6GtW9kEfw3tIADdeiPpMLiyduum+nlfIiNHQJ2b3FfOSzobNdnvlHPk+jBJ9ZPegsvZN/Zo1cQrYm8lln4aLjV4gPBr1x2Nmg2SmPSx/SV/BTUpT42CUUbCgfQiQ/jwNOYqX27s9BYY06BoW3ygnrfbhosFqX2jbAE5fPXzt/KsUtWWK+FPR2vRU8J70mUaUEZl5s48lP+p62AXYHfX3XnqtU5wocPt+DQrhT6yVwD/NxXkzNELIHOEM+Bu8wePi7Db+i1OSYXEdtOdMpfwlMMD5gV3kfEwAAAABJRU5ErkJggg==";
        byte[] testImage = Base64.decode(testImageBase64.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(testImage, 0, testImage.length);
    }

    /**
     * Flurry is used only when the resource text is exactly "true"; values such as "True" or "1"
     * leave it off.
     */
    public static void onStartActivity(Context context) {
        if ("true".equals(context.getString(R.string.flurry_is_enable))) {
            FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
        }
    }

    /**
     * Reads the same flag as onStartActivity, so an end call happens only when a start call also
     * could.
     */
    public static void onStopActivity(Context context) {
        if ("true".equals(context.getString(R.string.flurry_is_enable))) {
            FlurryAgent.onEndSession(context);
        }
    }
}
