// Stand-in for the Localytics SDK (com.localytics.androidx.Localytics), which no registry serves: it records profile
// attributes, custom dimensions and tagged events in memory and reads them back; nothing is uploaded.
package com.localytics.androidx;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Localytics {

    private static final Map<String, String> sProfileAttributes = new HashMap<>();
    private static final Map<Integer, String> sCustomDimensions = new HashMap<>();
    private static final List<String> sEvents = new ArrayList<>();

    private Localytics() {
    }

    /**
     * Empty here, whereas the library's call hooks into the application's activity lifecycle to
     * open and close sessions by itself.
     */
    public static void autoIntegrate(Application application) {
    }

    public static synchronized void setProfileAttribute(String name, String value) {
        sProfileAttributes.put(name, value);
    }

    public static synchronized void incrementProfileAttribute(String name, long value) {
        String current = sProfileAttributes.get(name);
        sProfileAttributes.put(name, String.valueOf((current == null ? 0 : Long.parseLong(current)) + value));
    }

    public static synchronized void setCustomDimension(int dimension, String value) {
        sCustomDimensions.put(dimension, value);
    }

    public static synchronized String getCustomDimension(int dimension) {
        return sCustomDimensions.get(dimension);
    }

    public static void setCustomerId(String customerId) {
    }

    public static void setCustomerEmail(String email) {
    }

    public static void setCustomerFirstName(String firstName) {
    }

    public static synchronized void tagEvent(String eventName, Map<String, String> attributes) {
        sEvents.add(attributes == null || attributes.isEmpty() ? eventName : eventName + " " + attributes);
    }

    public static void tagPurchased(String itemName, String itemId, String itemType, Long itemPrice, Map<String, String> attributes) {
        Map<String, String> all = new HashMap<>();
        if (attributes != null) {
            all.putAll(attributes);
        }
        all.put("Item Name", itemName);
        all.put("Item ID", itemId);
        all.put("Item Type", itemType);
        all.put("Item Price", String.valueOf(itemPrice));
        tagEvent("Localytics Purchased", all);
    }

    public static void tagCustomerLoggedIn(Customer customer, String methodName, Map<String, String> attributes) {
        tagCustomer("Localytics Customer Logged In", customer, methodName, attributes);
    }

    public static void tagCustomerRegistered(Customer customer, String methodName, Map<String, String> attributes) {
        tagCustomer("Localytics Customer Registered", customer, methodName, attributes);
    }

    public static void tagCustomerLoggedOut(Map<String, String> attributes) {
        tagEvent("Localytics Customer Logged Out", attributes);
    }

    public static void tagScreen(String screen) {
        tagEvent("Screen " + screen, null);
    }

    /**
     * The events tagged so far, each as its name followed by its attributes.
     */
    public static synchronized List<String> getTaggedEvents() {
        return new ArrayList<>(sEvents);
    }

    /**
     * Empty here, whereas the library's upload sends stored sessions and events to its backend;
     * this stub keeps everything in memory only.
     */
    public static void upload() {
    }

    private static void tagCustomer(String eventName, Customer customer, String methodName, Map<String, String> attributes) {
        Map<String, String> all = new HashMap<>();
        if (attributes != null) {
            all.putAll(attributes);
        }
        all.put("method", methodName);
        tagEvent(eventName, all);
    }
}
