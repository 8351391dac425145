package movi.componentes.objetos;

import movi.componentes.classes.ExtendedActivity;

public class actNavegador extends ExtendedActivity {
}
