package fr.weldalor.hcc.ilda.utils;

/**
 * The user of the token builder. No part of the program reads anything from it yet.
 */
public class User {

}
