package config;

/**
 * The config a RequestParams carries.
 */
public class ConfigHolder {
}
