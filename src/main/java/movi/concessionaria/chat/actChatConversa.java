package movi.concessionaria.chat;

import movi.componentes.classes.ExtendedActivity;

/**
 * A plain screen titled by its manifest label; the menu only opens it with its extras.
 */
public class actChatConversa extends ExtendedActivity {
}
