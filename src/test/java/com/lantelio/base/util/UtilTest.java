/*
 * Exercises Util's validators with accepted and refused samples for mobile number, email, OTP,
 * document numbers, names and genders, and the year taken from a date.
 */
package com.lantelio.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The input checks the OTP and verify details screens rest on: null for an acceptable value, else
 * the message shown.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void contactDetailsAndOtp() {
        assertNull(Util.verifyMobileNumber("9876543210"));
        assertEquals("Please enter mobile number.", Util.verifyMobileNumber(""));
        // Ten digits alone do not pass: a number starting with 5 is refused while the same digits
        // starting with 9 pass.
        assertEquals("Please enter a valid 10 digit mobile number.", Util.verifyMobileNumber("5876543210"));
        assertEquals("Please enter a valid 10 digit mobile number.", Util.verifyMobileNumber("98765432101"));
        assertNull(Util.verifyEmail("asha.rao@example.co.in"));
        assertEquals("Please enter email.", Util.verifyEmail(null));
        assertEquals("Please enter a valid email.", Util.verifyEmail("asha@example"));
        // A leading zero is accepted; exactly six digits are needed, so a letter fails just as a
        // short value does.
        assertNull(Util.verifyOtp("012345"));
        // A blank string counts as empty, as null does for email.
        assertEquals("Please enter OTP.", Util.verifyOtp(" "));
        assertEquals("OTP should be of 6 digits.", Util.verifyOtp("12345"));
        assertEquals("OTP should be of 6 digits.", Util.verifyOtp("12a456"));
    }

    @Test
    public void documentNumbers() {
        assertNull(Util.verifyPanNumber("ABCDE1234F"));
        // Four letters then five digits are refused, while five letters, four digits and a letter
        // pass.
        assertEquals("Invalid PAN number!", Util.verifyPanNumber("ABCD12345F"));
        // Spaces between the digit groups are accepted.
        assertNull(Util.verifyAadhaarNumberNoVh("2345 6789 1234"));
        assertEquals("Invalid Aadhaar number!", Util.verifyAadhaarNumberNoVh("123456789123"));
        assertNull(Util.verifyPassportNumber("J8369854"));
        assertEquals("Invalid passport number!", Util.verifyPassportNumber("J836985"));
        assertNull(Util.verifyVoterId("ABC1234567"));
        assertEquals("Invalid Voter Id number!", Util.verifyVoterId("AB12345678"));
    }

    @Test
    public void namesGendersAndYears() {
        // Dots, an apostrophe and spaces are allowed in names; a digit is not.
        assertNull(Util.verifyName("ASHA K. D'SOUZA"));
        assertEquals("Name should not be empty.", Util.verifyName(" "));
        assertEquals("Name should contain only letters.", Util.verifyName("ASHA 2"));
        assertNull(Util.verifyGender("FEMALE"));
        // A lowercase initial is accepted as well as the full word.
        assertNull(Util.verifyGender("m"));
        assertEquals("Gender should be MALE, FEMALE or TRANSGENDER.", Util.verifyGender("X"));
        // The year comes out of slash or dash dates and out of a bare year; null gives null.
        assertEquals("1990", Util.getYearFromDate("12/05/1990"));
        assertEquals("1990", Util.getYearFromDate("12-05-1990"));
        assertEquals("1990", Util.getYearFromDate("1990"));
        assertNull(Util.getYearFromDate(null));
    }
}
