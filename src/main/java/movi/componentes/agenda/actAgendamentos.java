package movi.componentes.agenda;

import movi.componentes.classes.ExtendedActivity;

/**
 * A plain screen titled by its manifest label; the menu only opens it with its extras.
 */
public class actAgendamentos extends ExtendedActivity {
}
