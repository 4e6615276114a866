// Stand-in for Tough As Nails: the temperature levels that dimension configs name.
package toughasnails.api.temperature;

public enum TemperatureLevel { ICY, COLD, NEUTRAL, WARM, HOT }
