// Stand-in for Tough As Nails: a player's temperature state.
package toughasnails.api.temperature;

public interface ITemperature {
    TemperatureLevel getLevel();
    void setLevel(TemperatureLevel level);
    TemperatureLevel getTargetLevel();
    void setTargetLevel(TemperatureLevel level);
}
