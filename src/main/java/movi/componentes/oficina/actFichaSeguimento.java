package movi.componentes.oficina;

import movi.componentes.classes.ExtendedActivity;

public class actFichaSeguimento extends ExtendedActivity {
}
