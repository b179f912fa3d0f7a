package unnamed;

/** Stand-in for androidx's obfuscated big-text style under the names CDAlarmReceiver uses. */
public class ey1 extends BigTextStyle {
    public CharSequence b;
}
